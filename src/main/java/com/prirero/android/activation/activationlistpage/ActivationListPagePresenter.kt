/*
 * Fills the list page from activationInfo, adding one button per page in order and taking the
 * title and description from the first page. The title uses the first page's list title key, or a
 * default key when that is null. A click passes the type and index to showActivationTypeFragment
 * from the base presenter.
 */
package com.prirero.android.activation.activationlistpage

import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

class ActivationListPagePresenter(val view: ActivationListPageContract.View)
    : ActivationListPageContract.Presenter, ActivationPagePresenter(view) {
    override fun init() {
        createAndAddLoginButtons()
        // Reads pages[0], so pages must not be empty; with no pages no button is added and this
        // index throws.
        val listPageTitleTranslationKey = activationInfo.pages[0].activationListTitle
                ?: "activation.activation_list_screen.activation_list_title"
        val listPageTitle = findTranslation(listPageTitleTranslationKey)
        view.displayTitleText(listPageTitle)

        view.displayDescriptionText(findTranslation(activationInfo.pages[0].text))
    }

    @VisibleForTesting
    fun createAndAddLoginButtons() {
        // The index follows the order of pages, so the third page's button gets index 2, which
        // buttonClicked later hands back.
        var activationPageIndex = 0
        for (activationType in activationInfo.pages) {
            val buttonTitle = getButtonTitle(activationType)
            val type = activationType.type
            view.addButton(buttonTitle, type, activationPageIndex)

            activationPageIndex++
        }
    }

    @VisibleForTesting
    fun getButtonTitle(activationType: ActivationInfo.ActivationType): String =
            if (activationType.activationButtonTitle.isNullOrBlank()) {
                val type = activationType.type
                // Standard maps to the email login key and StandardPlus maps to the event login
                // key; an unknown id gets a placeholder label.
                when (type) {
                    ActivationInfo.Type.AccountLogin.id -> trHelper.findBundled("activation.account_login_screen.activation_button_title")
                    ActivationInfo.Type.PublicLogin.id -> trHelper.findBundled("activation.public_login_screen.activation_button_title")
                    ActivationInfo.Type.Standard.id -> trHelper.findBundled("activation.email_login_screen.activation_button_title")
                    ActivationInfo.Type.ThirdPartyLogin.id -> trHelper.findBundled("activation.tpl_login_screen.activation_button_title")
                    ActivationInfo.Type.Sso.id -> trHelper.findBundled("activation.sso_login_screen.activation_button_title")
                    ActivationInfo.Type.StandardPlus.id -> trHelper.findBundled("activation.event_login_screen.activation_button_title")

                    else -> "NO SUCH ACTIVATION LABEL"
                }
            } else
                ActivationHelper.translateBranding(activationType.activationButtonTitle)

    override fun buttonClicked(activationType: String, activationPageIndex: Int) {
        showActivationTypeFragment(activationType, activationPageIndex)
    }
}
