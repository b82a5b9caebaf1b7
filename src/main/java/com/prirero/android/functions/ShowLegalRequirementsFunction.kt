/*
 * Opens a legal document URL, taken from the function's parameters, once the app is visible. It
 * wraps the URL in a LegalRequirement with an empty label and hands it to a policy creator bound
 * to the current PrireRoActivity. It then runs HideSpotmanFunction.
 */
package com.prirero.android.functions

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.prirero.android.PrireRoActivity
import com.prirero.android.helpers.AppHelper
import com.prirero.android.legalrequirements.PrireRoPolicyCreator
import com.prirero.android.legalrequirements.data.LegalRequirement

class ShowLegalRequirementsFunction: PrireRoFunction() {

    companion object {
        /**
         * Key that execute reads from the parameters to find the document URL.
         */
        const val urlParameter = "url"
    }

    @VisibleForTesting
    public fun getPrireRoPolicyCreator(prireRoActivity: PrireRoActivity) =
            PrireRoPolicyCreator(prireRoActivity, object : PrireRoPolicyCreator.PrireRoPolicyCheckBoxListener {
                // Opening a link involves no checkbox click, so nothing is handled here.
                override fun onPolicyCheckBoxClicked() {}
            })

    @VisibleForTesting
    public fun createLegalRequirement(legalDocumentUrl: String): LegalRequirement {
        return LegalRequirement().apply {
            // The label is left empty; only the link is used to open the document.
            linkLabel = ""
            link = legalDocumentUrl
        }
    }

    @VisibleForTesting
    public fun openPolicyLink(prireRoActivity: PrireRoActivity, legalDocumentUrl: String) {
        getPrireRoPolicyCreator(prireRoActivity).openPolicyLink(createLegalRequirement(legalDocumentUrl))
    }

    override fun execute(fragment: Fragment?) {
        // Work is deferred until AppHelper reports the app visible, so the activity lookup happens
        // then rather than at execute time.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                val legalDocumentUrl = parameters[urlParameter].toString()

                // The cast throws if the fragment's activity is not a PrireRoActivity; a null
                // activity skips opening the link.
                val prireRoActivity = fragment?.activity as PrireRoActivity?
                if (prireRoActivity != null) {
                    openPolicyLink( prireRoActivity , legalDocumentUrl )
                }

                // Runs whether or not a link was opened, and is passed a null fragment.
                HideSpotmanFunction().execute(null)
            }
        })
    }

}
