/*
 * Extends the shared activation page contract so a list page can add one button per activation
 * type and report clicks by type and page index.
 */
package com.prirero.android.activation.activationlistpage

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationListPageContract {
    interface View : ActivationPageContract.View {
        fun addButton(label: String?, activationType: String, activationPageIndex: Int)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun buttonClicked(activationType: String, activationPageIndex: Int)
    }
}
