/*
 * Gives scripts a read-only view of an AsSubSettings, with get and toObject results passed through
 * jsEngine.wrapToJs.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsSubSettings
import org.mozilla.javascript.annotations.JSFunction

interface AsSubSettingsCommonAdapter<F> : JsObjectCommonAdapter<AsSubSettings, F> {
    /**
     * A fresh adaptee starts from an empty map.
     */
    override fun createAdaptee(): AsSubSettings {
        return AsSubSettings(emptyMap())
    }

    @JSFunction()
    fun get(props: kotlin.Any?): kotlin.Any? = jsEngine.wrapToJs(adaptee.get(props))

    @JSFunction()
    fun toObject(): kotlin.Any? = jsEngine.wrapToJs(adaptee.toObject())
}
