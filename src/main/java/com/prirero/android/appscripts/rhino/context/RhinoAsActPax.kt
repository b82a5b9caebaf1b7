/*
 * Exposes AsActPax to Rhino scripts by wrapping it in a scriptable object. Each annotated member
 * forwards to the default in AsActPaxCommonAdapter, with Rhino's Function as the type argument.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsActPaxCommonAdapter
import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsActPax : AsScriptableObject<AsActPax>(), AsActPaxCommonAdapter<Function> {

    override fun createAdaptee(): AsActPax {
        // The qualified super call picks AsActPaxCommonAdapter's createAdaptee, so that adapter
        // produces the wrapped AsActPax.
        return super<AsActPaxCommonAdapter>.createAdaptee()
    }

    @JSFunction
    override fun addEventListener(eventName: String?, callback: Function?): String? {
        return super<AsActPaxCommonAdapter>.addEventListener(eventName, callback)
    }

    @JSFunction
    override fun removeAllEventListeners() {
        super<AsActPaxCommonAdapter>.removeAllEventListeners()
    }

    @JSFunction
    override operator fun get(key: String?): Any? {
        return super<AsActPaxCommonAdapter>.get(key)
    }

    @JSFunction
    override fun removeEventListener(eventListenerId: String?) {
        super<AsActPaxCommonAdapter>.removeEventListener(eventListenerId)
    }

    @JSFunction
    override fun toObject(): Any? {
        return super<AsActPaxCommonAdapter>.toObject()
    }

    /**
     * Rhino runs a method named jsConstructor when a script constructs the class. The empty body
     * means such a call does no setup of its own.
     */
    override fun jsConstructor() {}

}
