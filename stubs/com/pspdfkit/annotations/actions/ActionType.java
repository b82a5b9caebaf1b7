// Stand-in for the PDF SDK's ActionType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

/** The kinds of PDF action. */
public enum ActionType {
    GOTO_EMBEDDED,
    HIDE,
    NAMED,
    RENDITION,
    RESET_FORM,
    RICH_MEDIA_EXECUTE,
    SUBMIT_FORM,
    URI
}
