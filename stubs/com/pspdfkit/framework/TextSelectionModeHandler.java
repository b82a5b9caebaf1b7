// Stand-in for the PDF SDK's TextSelectionModeHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** The text selection mode of a page, which the selection toolbar acts on. */
public class TextSelectionModeHandler implements TextSelectionController {
}
