/*
 * Shows the SSO activation page and passes user actions to an ActivationSsoPresenter created in
 * onCreate. onCreateView binds the layout's views into the inherited fields and then calls
 * presenter.init, which fills them. The click listener is attached in onStart. openActivationUrl
 * opens the endpoint in a custom tab through the host activity, adding a scheme parameter if the
 * URL has none.
 */
package com.prirero.android.activation.singlesignon

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.browser.customtabs.CustomTabsIntent

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.legalrequirements.data.LegalRequirement

import timber.log.Timber

class ActivationSsoFragment : ActivationPageFragment(), ActivationSsoContract.View {

    private lateinit var presenter: ActivationSsoContract.Presenter

    private lateinit var prireRoPolicyContainer: LinearLayout

    /**
     * The listener is reassigned on every onStart. Clicks are dropped while isButtonEnabled is
     * false, for example while the presenter keeps the button disabled until the policies are
     * accepted.
     */
    private fun initListeners() {
        button.setOnClickListener {
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val policyView = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(policyView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ActivationSsoPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_sso_activation, null)
        prireRoPolicyContainer = layout.findViewById(R.id.prireRoPolicyContainer)
        titleTextView = layout.findViewById(R.id.title)
        descriptionTextView = layout.findViewById(R.id.description)
        button = layout.findViewById(R.id.button)
        // init must come after the view fields are bound, because the presenter immediately writes
        // the title, description, button text and policies through the View contract.
        presenter.init()
        return layout
    }

    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun openActivationUrl(endPoint: String?) {
        // A missing endpoint is only logged, and no tab is opened.
        if (endPoint == null) {
            Timber.e("SSO endpoint is NULL!")
            return
        }

        val builder = CustomTabsIntent.Builder()

        val customTabsIntent = builder.build()
        // Append the app scheme so the SSO flow can redirect back into the app
        val ep =
            if (!endPoint.contains("scheme=")) {
                val crossSchemeId = mApp.appSchemeId
                (endPoint + (if (endPoint.contains("?")) "&" else "?") + "scheme=${crossSchemeId}")
            } else {
                endPoint
            }
        customTabsIntent.intent.data = Uri.parse(ep)
        // Request code identifying the SSO custom tab result
        prireRoActivity.startActivityForResult(customTabsIntent.intent, 27083)
    }
}
