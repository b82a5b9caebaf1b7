/*
 * Gives scripts show and dismiss calls on an alert dialog, each forwarded unchanged to an
 * AsAlertDialog adaptee that createAdaptee builds fresh.
 */
package com.prirero.android.appscripts.common.context.ui

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import org.mozilla.javascript.annotations.JSFunction

interface AsAlertDialogCommonAdapter<F> : JsObjectCommonAdapter<AsAlertDialog, F> {

    override fun createAdaptee() = AsAlertDialog()

    @JSFunction
    fun dismiss() {
        adaptee.dismiss()
    }

    @JSFunction
    fun show() {
        adaptee.show()
    }
}
