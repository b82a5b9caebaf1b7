/*
 * Defines the landing page's view and presenter roles on top of the generic activation page
 * contract. The presenter only receives clicks on the footers, the scan icon and the universal app
 * label. The view answers with show and hide toggles, label setters, the image choice, reload and
 * the mail or custom tabs intents.
 */
package com.prirero.android.activation.landingpage

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.models.ActivationInfo

interface LandingPageContract {
    interface View : ActivationPageContract.View {
        fun showFossLibraryLabel()
        fun hideFossLibraryLabel()

        fun placeFooterInCenter()

        /**
         * Footer texts are nullable, so the view must handle a missing label.
         */
        fun setLeftFooterLabel(text: String?)
        fun setCenterFooterLabel(text: String?)
        fun setRightFooterLabel(text: String?)

        fun showScanIcon()
        fun hideScanIcon()

        fun setUniversalAppLabel(label: String)
        fun showUniversalAppLabel()
        fun hideUniversalAppLabel()

        fun showDefaultAppImage()
        fun showUniversalAppImage()
        fun themeUniversalAppImageBackgroundColor()

        /**
         * The clicked footer's data is passed whole to build the intent.
         */
        fun createMailIntent(footer: ActivationInfo.Footer)
        fun createCustomTabsIntent(footer: ActivationInfo.Footer)

        fun reload()
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun leftFooterClicked()
        fun centerFooterClicked()
        fun rightFooterClicked()

        fun universalAppLabelClicked()
        fun scanIconClicked()
    }
}
