package com.pspdfkit.framework

/**
 * Opens dialogs through the default alert. The email, print, URL and navigation calls report
 * failure, and subclasses cannot change that.
 */
internal open class NoOpJavaScriptHandler : ActionDelegate {
    override fun showDialog(title: String, message: String): DialogResult? {
        return ActionDelegate.DialogDefaults.showAlertDialog(title, message)
    }

    final override fun sendEmail(jsMailParams: MailMessage2): Boolean {
        return false
    }

    final override fun print(jsPrintParams: PrintOptions2): Boolean {
        return false
    }

    final override fun openUrl(url: String): Boolean {
        return false
    }

    /**
     * Null means no current page is available.
     */
    final override fun getCurrentPage(): Int? {
        return null
    }

    final override fun goToPage(page: Int): Boolean {
        return false
    }

    final override fun goToPageRange(min: Int, max: Int): Boolean {
        return false
    }
}
