package com.pspdfkit.framework

import com.pspdfkit.document.printing.PrintOptions
import com.pspdfkit.ui.PdfActivityImpl

/**
 * Default [ActionDelegate] implementation that uses the [PdfActivityImpl] for printing.
 */
internal class PdfActivityDialogs(private val activity: PdfActivityImpl) : ActionDelegate {

    override fun showDialog(title: String, message: String): DialogResult? {
        return ActionDelegate.DialogDefaults.showAlertDialog(title, message)
    }

    override fun sendEmail(jsMailParams: MailMessage2): Boolean {
        // Default implementation does not support sending emails.
        return false
    }

    override fun print(jsPrintParams: PrintOptions2): Boolean {
        // With UI enabled the print dialog collects its own options, so the passed annotation and
        // range settings are not used.
        if (jsPrintParams.uiEnabled) {
            activity.showPrintDialog()
        } else {
            // Only the single requested range is printed, wrapped as a one-element list.
            val printOptions = PrintOptions(jsPrintParams.printAnnotations, listOf(jsPrintParams.printRange))
            activity.performPrint(printOptions)
        }
        // Reports success as soon as printing is started or the dialog shown, not when printing
        // finishes.
        return true
    }

    override fun getCurrentPage(): Int? {
        // Default implementation does not support current page query.
        return null
    }

    override fun goToPage(page: Int): Boolean {
        // Default implementation does not support goto.
        return false
    }

    override fun goToPageRange(start: Int, end: Int): Boolean {
        // Default implementation does not support goto.
        return false
    }

    /**
     * URLs are not opened by this implementation; false tells the caller the request was not
     * handled.
     */
    override fun openUrl(url: String): Boolean {
        return false
    }
}
