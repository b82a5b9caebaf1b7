/*
 * Exposes settings to Rhino scripts. Values can be read by prop or as a whole object, and change
 * listeners can be registered or removed. Each member forwards to AsSettingsCommonAdapter, with
 * listener callbacks typed as Rhino Function.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsSettings : AsScriptableObject<AsSettings>(), AsSettingsCommonAdapter<Function> {
    /**
     * The qualified super call picks the adapter's get rather than any get inherited through the
     * AsScriptableObject superclass.
     */
    @JSFunction
    override fun get(props: Any?): Any? = super<AsSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun removeAllEventListeners() {
        super.removeAllEventListeners()
    }

    @JSFunction
    override fun removeEventListener(eventName: String?) {
        super.removeEventListener(eventName)
    }

    @JSFunction
    override fun addEventListener(eventName: String?, pObject: Function?): String? = super.addEventListener(eventName, pObject)

    /**
     * Returns an untyped value that goes back to the script as is.
     */
    @JSFunction
    override fun toObject(): Any? = super.toObject()

    override fun createAdaptee() = super.createAdaptee()

    override fun jsConstructor() {}
}
