/*
 * Sets up the view and presenter for a screen that shows legal pages. The presenter takes view
 * creation, toolbar, share, back and link events. It drives the view to load URLs or HTML, set the
 * title, show or hide and share a PDF, open custom tabs or warn offline.
 */
package com.prirero.android.legalrequirements.policy

import java.io.File

interface PolicyContract {

    interface PolicyView {
        fun closeView()

        fun loadUrl(baseUrl: String)

        fun loadUrlWithData(baseUrl: String, data: String)

        fun showPreviousWebPageIfPossible(): Boolean

        fun showToolbarTitle(title: String)

        fun showPdfSharingIcon()

        fun hidePdfSharingIcon()

        fun sharePdfFile(pdfFile: File)

        fun loadUrlInCustomTabs(url: String)

        fun showOfflineAlertDialog(
            title: String,
            message: String,
            buttonLabel: String
        )
    }

    interface PolicyPresenter {
        fun policyViewCreated()

        fun toolbarNavigationClicked()

        fun shareMenuItemClicked()

        fun backPressed()

        fun onOverrideUrlLoading(url: String): Boolean
    }
}
