/*
 * Lets scripts read and observe an AsSettings. Read results pass through jsEngine.wrapToJs so they
 * become engine values, and listener callbacks are converted with toAsFunctionListener.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsSettings
import org.mozilla.javascript.annotations.JSFunction

interface AsSettingsCommonAdapter<F> : JsObjectCommonAdapter<AsSettings, F> {
    override fun createAdaptee(): AsSettings {
        return AsSettings()
    }

    /**
     * Unlike the sub-settings get, this one has no JSFunction annotation.
     */
    fun get(props: kotlin.Any?): kotlin.Any? = jsEngine.wrapToJs(adaptee.get(props))

    @JSFunction()
    fun addEventListener(event: String?, function: F?): String? =
            adaptee.addEventListener(event, toAsFunctionListener(function))

    @JSFunction()
    fun removeEventListener(listenerId: String?) = adaptee.removeEventListener(listenerId)

    @JSFunction()
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()

    @JSFunction()
    fun toObject(): kotlin.Any? = jsEngine.wrapToJs(adaptee.toObject())
}
