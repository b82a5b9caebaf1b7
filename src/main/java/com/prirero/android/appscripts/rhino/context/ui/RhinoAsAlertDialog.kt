/*
 * Bridges a core alert dialog into Rhino scripts, re-declaring show and dismiss only so
 * @JSFunction exposes them; the behaviour comes from the shared adapter.
 */
package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.common.context.ui.AsAlertDialogCommonAdapter
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsAlertDialog : AsScriptableObject<AsAlertDialog>(), AsAlertDialogCommonAdapter<Function> {
    override fun jsConstructor() {}

    /**
     * Both supertypes supply createAdaptee, so the adapter interface's version is chosen
     * explicitly.
     */
    override fun createAdaptee(): AsAlertDialog = super<AsAlertDialogCommonAdapter>.createAdaptee()

    @JSFunction
    override fun show() = super.show()

    @JSFunction
    override fun dismiss() = super.dismiss()
}
