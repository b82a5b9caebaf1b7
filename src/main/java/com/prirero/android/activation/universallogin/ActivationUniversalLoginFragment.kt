/*
 * Shows the screen where the user types a branding, backed by an ActivationUniversalLoginPresenter
 * that decides what to display and when the button works. The presenter is created in onCreate.
 * The views are bound in onCreateView before presenter.init writes into them, and the listeners
 * are attached in onStart. Input from the text watcher and the button goes to the presenter, which
 * answers through the View methods here. The back-press listener registered in onStart is removed
 * in onStop, so it only acts while the fragment is started.
 */
package com.prirero.android.activation.universallogin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.landingpage.LandingPageFragment

/**
 * A fragment that asks the user for a branding before continuing with the activation
 */
class ActivationUniversalLoginFragment : ActivationPageFragment(), ActivationUniversalLoginContract.View {

    private lateinit var presenter: ActivationUniversalLoginContract.Presenter

    /* Views */
    private lateinit var imageView: ImageView
    private lateinit var brandingTextInput: TextInputLayout
    private lateinit var brandingDescriptionTextView: TextView

    private fun initListeners() {
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click reaches the presenter only while isButtonEnabled is set, so a disabled
                // button does nothing even if the click is delivered.
                if (isButtonEnabled) {
                    presenter.buttonClicked()
                }
            }
        })
        brandingTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke is forwarded, so the presenter can enable the button as soon as
                // the text is non-blank and disable it again when the field is cleared.
                presenter.brandingValueChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        registerBackPressedListener()
    }

    private fun unregisterBackPressListener() {
        prireRoActivity.removeBackPressedListener(this)
    }

    override fun displayBrandingDescription(description: String) {
        brandingDescriptionTextView.text = description
    }

    override fun displayBrandingInputHint(brandingHint: String) {
        brandingTextInput.hint = brandingHint
    }

    override fun displayImage() {
        // The bundled drawable is set first, then themeHelper is given the "splash" asset for the
        // same view, so that second call runs last.
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_activation_image, null))
        themeHelper.setBackgroundImageFromAsset("splash", imageView)
    }

    override fun getBrandingInputValue(): String {
        return brandingTextInput.editText?.text.toString()
    }

    override fun onBackPressed(): Boolean {
        // The presenter overwrites the stored branding and may reload the landing page before the
        // base class decides whether the press is consumed.
        presenter.backPressed()
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ActivationUniversalLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val view: android.view.View = inflater.inflate(R.layout.fragment_universal_activation, null)
        imageView = view.findViewById(R.id.image)
        brandingTextInput = view.findViewById(R.id.brandingTextInput)
        brandingDescriptionTextView = view.findViewById(R.id.brandingDescriptionTextView)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        // Must run after the views above are bound, because init immediately writes the image,
        // hint, description and button text into them.
        presenter.init()

        return view
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun onStop() {
        super.onStop()
        unregisterBackPressListener()
    }

    override fun reloadLandingFragment() {
        // Reload the LandingPageFragment
        val fragmentManager = fragmentManager
        // Only when the back stack holds exactly one entry
        if (fragmentManager != null && fragmentManager.backStackEntryCount == 1 && fragmentManager.getBackStackEntryAt(0) != null) {
            // Reached only when the single back-stack entry exists; the landing page is then
            // looked up by its tag and told to reload.
            val landingFragment =
              fragmentManager.findFragmentByTag("landing_fragment") as LandingPageFragment
            landingFragment.reload()
        }
    }
}
