package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsSharingCommonAdapter
import com.prirero.android.appscripts.core.context.AsSharing
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * Rhino-aware function mappings - JS API contract.
 */

class RhinoAsSharing : AsScriptableObject<AsSharing>(), AsSharingCommonAdapter<Function> {

    /**
     * The adaptee is built directly here rather than through a default from the common adapter,
     * unlike the sibling Rhino wrappers.
     */
    override fun createAdaptee(): AsSharing = AsSharing()

    override fun jsConstructor() { // for the js constructor function
    }

    // the cast selects the Map overload of the common adapter
    @JSFunction
    fun external(params: NativeObject?, callBackFunction: Function?) = this.external(params as Map<*, *>?, callBackFunction)

    /**
     * The NativeObject parameter is cast to Map so the call resolves to the adapter's Map overload
     * instead of recursing into this method.
     */
    @JSFunction
    fun systemExport(params: NativeObject?, callBackFunction: Function?) = this.systemExport(params as Map<*, *>?, callBackFunction)

}
