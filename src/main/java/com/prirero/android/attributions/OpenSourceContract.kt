/*
 * Declares the two sides of the open-source attributions screen: the presenter receives user
 * events such as view ready, back, close and item click, and the view exposes the list, detail,
 * title and dismissal operations that the presenter drives.
 */
package com.prirero.android.attributions

import com.prirero.android.attributions.data.Component
import com.prirero.android.attributions.data.ComponentLicense

interface OpenSourceContract {

    interface OpenSourcePresenter {
        fun viewReady()
        fun backButtonClicked()
        fun closeButtonClicked()
        fun fossItemClicked(component: Component)
    }

    interface OpenSourceView {
        fun displayFossList()
        fun initAdapter(componentLicenses: List<ComponentLicense>)
        fun displayFossDetail(htmlContent: String)
        fun dismissView()
        fun hideFossDetail()
        fun hideFossList()
        fun displayToolbarTitle(title: String)
        fun show()
    }
}
