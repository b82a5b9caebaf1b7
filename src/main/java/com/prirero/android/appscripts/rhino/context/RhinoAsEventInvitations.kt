/*
 * Gives scripts a Rhino-facing invitations object. It has a single function that passes request
 * parameters and a callback to the shared adapter, with callbacks typed as Rhino Function.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsEventInvitationsCommonAdapter
import com.prirero.android.appscripts.core.context.AsEventInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsEventInvitations : AsScriptableObject<AsEventInvitations>(), AsEventInvitationsCommonAdapter<Function> {

    /**
     * Annotated as a function and not a getter, so despite the get prefix, scripts call
     * getAll(params, callback).
     */
    @JSFunction
    fun getAll(requestParams: NativeObject?, callBackFunction: Function?) {
        super.getAll(requestParams, callBackFunction)
    }

    override fun createAdaptee() = super.createAdaptee()

    override fun jsConstructor() {}
}
