package com.pspdfkit.framework

/**
 * The result of a interaction with a modal dialog.
 */
enum class DialogResult {
    /**
     * Callers also handle a null result, meaning no dialog was shown.
     */
    OK, CANCEL, NO, YES
}
