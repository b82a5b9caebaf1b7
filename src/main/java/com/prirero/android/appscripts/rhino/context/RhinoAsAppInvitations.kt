/*
 * Exposes AsAppInvitations to Rhino scripts, forwarding to AsAppInvitationsCommonAdapter with
 * Rhino's Function as the type argument.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsAppInvitationsCommonAdapter
import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsAppInvitations : AsScriptableObject<AsAppInvitations>(), AsAppInvitationsCommonAdapter<Function> {

    override fun createAdaptee(): AsAppInvitations {
        return super<AsAppInvitationsCommonAdapter>.createAdaptee()
    }

    /**
     * This is a new overload, not an override, that takes the request parameters as a script
     * object. It returns nothing, so the script gets results back through callBackFunction.
     */
    @JSFunction
    fun getAll(requestParams: NativeObject?, callBackFunction: Function?) {
        super<AsAppInvitationsCommonAdapter>.getAll(requestParams, callBackFunction)
    }

    override fun jsConstructor() {}
}
