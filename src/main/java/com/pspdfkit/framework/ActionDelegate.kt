package com.pspdfkit.framework

/**
 * Interface for communication between PSPDFKit and host application components required
 * for performing different actions.
 */
internal interface ActionDelegate {

    /**
     * Changes the displayed pages to the given range.
     *
     * @param startPage the index of the start page in the range.
     * @param endPage the index of the end page in the range.
     */
    fun goToPageRange(startPage: Int, endPage: Int): Boolean

    /**
     * Shows a simple modal dialog.
     *
     * @param message the text message to display.
     * @param title the text to display as a title of the dialog.
     *
     * @return the result of the interaction with the modal dialog.
     */
    fun showDialog(title: String, message: String): DialogResult? {
        // Default when the host shows no dialog; callers must handle null rather than assume a
        // choice.
        return null
    }

    /**
     * Opens an email compose form with the supplied details.
     *
     * @param mail the [MailMessage2] object containing the email params.
     */
    fun sendEmail(mail: MailMessage2): Boolean

    /**
     * Prints the document using the specified options.
     *
     * @param options the print options for the document.
     */
    fun print(options: PrintOptions2): Boolean

    /**
     * Opens the given URL.
     *
     * @param url the URL to open.
     */
    fun openUrl(url: String): Boolean

    /**
     * Retrieves the current page which is displayed to the user.
     *
     * @return the index of the current page.
     */
    fun getCurrentPage(): Int?

    /**
     * Changes the current page to be displayed to the user.
     *
     * @param pageIndex the index of the page to change to.
     */
    fun goToPage(pageIndex: Int): Boolean

    /** Dialog handling for delegates that show no dialog of their own: no choice is made. */
    object DialogDefaults {
        @JvmStatic
        fun showAlertDialog(title: String, message: String): DialogResult? = null
    }
}
