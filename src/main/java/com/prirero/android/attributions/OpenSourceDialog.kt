/*
 * Shows the open-source attributions as a full-screen dialog fragment that acts as the view, while
 * an OpenSourcePresenterImpl holds the logic. onCreate sets the style, and onCreateDialog builds a
 * dialog that sends Back to the presenter. onCreateView binds the views and builds the presenter,
 * and onViewCreated wires the close button and calls viewReady. The presenter then calls back to
 * switch between the RecyclerView list and the WebView detail.
 */
package com.prirero.android.attributions

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.attributions.OpenSourceContract.OpenSourcePresenter
import com.prirero.android.attributions.OpenSourceContract.OpenSourceView
import com.prirero.android.attributions.adapter.OpenSourceRecyclerAdapter
import com.prirero.android.attributions.adapter.OpenSourceRecyclerAdapter.OpenSourceAdapterListener
import com.prirero.android.attributions.data.Component
import com.prirero.android.attributions.data.ComponentLicense
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.helpers.Themer
import com.prirero.android.utils.analytics.AnalyticManager
import com.prirero.android.utils.analytics.events.OpenSourceEvent

class OpenSourceDialog : DialogFragment(), OpenSourceView {

    private val prireRoApplication = PrireRoApplication.getInstance()
    private lateinit var presenter: OpenSourcePresenter
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var policyWebView: WebView

    private fun initAnimations() {
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    private fun initListeners() {
        toolbar.setNavigationOnClickListener {
            presenter.closeButtonClicked()
        }
    }

    private fun initToolbar(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        // The close drawable replaces the navigation icon before it is tinted, so the tint set in
        // themeToolbar applies to that icon.
        toolbar.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.close)
        themeToolbar(toolbar.navigationIcon!!)
    }

    private fun setFullScreenDialog() {
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen)
    }

    private fun themeToolbar(closeDrawable: Drawable) {
        val eventTheme = ThemeHelper.getInstance().eventTheme
        val headerTheme: JsonNode = eventTheme.default
        Themer.themeToolbar("navigation_bar", toolbar, headerTheme)
        // Reads navigation_bar.title.font_color from the default header theme, passing white as
        // the fallback color. Jackson's path() returns missing nodes instead of null. The same
        // color tints the close icon and the title so that they match.
        val fontColor = ThemeHelper.getInstance().parseColor(headerTheme.path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE)

        DrawableCompat.setTint(closeDrawable, fontColor)
        toolbar.setTitleTextColor(fontColor)
    }

    /**
     * Runs from onStart, and trackEventStop runs from onStop; each call adds a new OpenSourceEvent
     * to the analytics manager.
     */
    private fun trackEventStart() {
        AnalyticManager
                .getInstance()
                .add(OpenSourceEvent())
    }

    private fun trackEventStop() {
        AnalyticManager
                .getInstance()
                .add(OpenSourceEvent())
    }

    override fun dismissView() = dismiss()

    override fun displayFossDetail(htmlContent: String) {
        policyWebView.visibility = View.VISIBLE
        policyWebView.loadData(htmlContent, "text/html; charset=utf-8", "utf-8")
    }

    override fun displayFossList() {
        recyclerView.visibility = View.VISIBLE
    }

    override fun displayToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun hideFossDetail() {
        policyWebView.visibility = View.GONE
    }

    override fun hideFossList() {
        // INVISIBLE rather than GONE keeps the list's layout space while the detail is shown.
        recyclerView.visibility = View.INVISIBLE
    }

    override fun initAdapter(componentLicenses: List<ComponentLicense>) {

        // Item clicks pass the tapped Component to the presenter, which switches to its license
        // detail; the position is ignored.
        val adapterListener = object : OpenSourceAdapterListener {
            override fun onClick(item: Component, position: Int) {
                presenter.fossItemClicked(item)
            }
        }

        val openSourceRecyclerAdapter = OpenSourceRecyclerAdapter(componentLicenses, adapterListener)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@OpenSourceDialog.context)
            addItemDecoration(DividerItemDecoration(recyclerView.context, RecyclerView.VERTICAL))
            adapter = openSourceRecyclerAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before onCreateDialog, which reads the resulting theme when it builds
        // the Dialog.
        setFullScreenDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding onBackPressed stops Back from cancelling the dialog outright, so the
        // presenter decides whether to return from detail to list or to dismiss.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                presenter.backButtonClicked()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.open_source_dialog, container, false)
        recyclerView = view.findViewById(R.id.policiesList)
        policyWebView = view.findViewById(R.id.policyWebView)

        initAnimations()
        initToolbar(view)

        // The presenter is built only after recyclerView and policyWebView are assigned, because
        // its constructor starts the license load that ends in initAdapter.
        presenter = OpenSourcePresenterImpl(prireRoApplication, this)

        return view
    }

    override fun onStart() {
        super.onStart()
        trackEventStart()
    }

    override fun onStop() {
        super.onStop()
        trackEventStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wires the close button and asks the presenter for the first title and list; both steps
        // need the toolbar and presenter set in onCreateView.
        initListeners()
        presenter.viewReady()
    }

    override fun show() {
        // Waits to show the dialog until AppHelper reports a visible activity. If the callback
        // gets a null fragment manager, nothing is shown; otherwise the dialog is added under the
        // open_source_dialog tag.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                currentFragmentManager?.let {
                    show(it, "open_source_dialog")
                } ?: return
            }
        })
    }

}
