// Stand-in for the PDF SDK's TextSelectionModeHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** The text selection mode of a page, which the selection toolbar acts on. */
public class TextSelectionModeHandler {
}
