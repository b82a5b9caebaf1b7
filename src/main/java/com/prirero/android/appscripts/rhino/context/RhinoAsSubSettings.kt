/*
 * Exposes a settings adaptee to Rhino scripts as an object whose get and toObject calls run the
 * default bodies of the common settings adapter, while jsConstructor stays empty.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsSubSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSubSettings
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

/**
 * Core properties:
 * - adaptee: AsSubSettings
 *
 * Rhino-aware function mappings - JS API contract.
 */

class RhinoAsSubSettings : AsScriptableObject<AsSubSettings>(), AsSubSettingsCommonAdapter<Function?> {

    /**
     * Must be assigned before any use, since reading it unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adaptee: AsSubSettings

    override fun createAdaptee() = super<AsSubSettingsCommonAdapter>.createAdaptee()

    override fun jsConstructor() { // for the js constructor function
    }

    @JSFunction("get")
    override fun get(props: Any?) = super<AsSubSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun toObject(): Any? = super<AsSubSettingsCommonAdapter>.toObject()

}
