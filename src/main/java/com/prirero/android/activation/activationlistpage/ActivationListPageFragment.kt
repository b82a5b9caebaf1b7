/*
 * Shows a title, a description and a vertical stack of buttons, one per activation type. onCreate
 * builds the presenter, and onCreateView binds the views and then calls presenter.init(), which
 * calls addButton back once per page. Each button keeps the type and index it was built with and
 * returns them to presenter.buttonClicked when tapped.
 */
package com.prirero.android.activation.activationlistpage

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.utils.ScreenUtils

class ActivationListPageFragment : ActivationPageFragment(), ActivationListPageContract.View {
    private lateinit var presenter: ActivationListPageContract.Presenter
    private lateinit var activationListButton: LinearLayout

    override fun addButton(label: String?, activationType: String, activationPageIndex: Int) {

        val newButtonToAdd = Button(activity)

        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.pxFromDp(activity, 50)
        )
        // Each button is 50dp tall with a 30dp gap below it, converted to pixels for the current
        // screen.
        params.setMargins(0, 0, 0, ScreenUtils.pxFromDp(activity, 30))

        newButtonToAdd.layoutParams = params
        newButtonToAdd.background = resources.getDrawable(R.drawable.button_enabled, null)
        newButtonToAdd.setTextColor(Color.WHITE)
        newButtonToAdd.textSize = 16f
        newButtonToAdd.isAllCaps = false

        // A null label shows a placeholder text instead of leaving the button empty.
        newButtonToAdd.text = label ?: "NULL TITLE!"
        
        newButtonToAdd.isSingleLine = true
        // Unlike the height and margin, this padding is in raw pixels, not dp.
        newButtonToAdd.setPadding(16, 0, 16, 0)

        // Tints the drawable with the inherited buttonBackgroundColor, and SRC_ATOP keeps the
        // drawable's own shape.
        newButtonToAdd.background.setColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_ATOP)

        addButtonListener(newButtonToAdd,activationType,activationPageIndex)

        activationListButton.addView(newButtonToAdd)        
    }

    private fun addButtonListener(button: Button, activationType: String, activationPageIndex: Int) {
        button.setOnClickListener {
            presenter.buttonClicked(activationType, activationPageIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the presenter exists before onCreateView calls init on it.
        presenter = ActivationListPagePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_activation_list_page, null)
        // These lateinit views must be assigned before presenter.init, because init calls
        // addButton and the display methods that use them.
        activationListButton = root.findViewById(R.id.activationListButton)
        titleTextView = root.findViewById(R.id.titleTextView)
        descriptionTextView = root.findViewById(R.id.descriptionTextView)
        presenter.init()
        return root
    }

}
