// Stand-in for the PDF SDK's TextSelectionController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

/** Controls the text selection mode. */
public interface TextSelectionController {
}
