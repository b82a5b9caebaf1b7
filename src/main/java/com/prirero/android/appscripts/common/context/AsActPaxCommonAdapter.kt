/*
 * Exposes an AsActPax object to Rhino scripts, with createAdaptee supplying the wrapped instance
 * and each @JSFunction forwarding to it. Listener callbacks go through toAsFunctionListener before
 * registration. Values read back go through jsEngine.wrapToJs, so scripts get engine objects
 * rather than raw Kotlin values.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsActPax
import org.mozilla.javascript.annotations.JSFunction

@Suppress("UNCHECKED_CAST")
interface AsActPaxCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsActPax, F> {

    override fun createAdaptee() = AsActPax()

    @JSFunction
    fun addEventListener(event: String?, function: F?): String? {
        return adaptee.addEventListener(event, toAsFunctionListener(function))
    }

    @JSFunction
    fun get(prop: String?): Any? {
        val value = adaptee.get(prop)
        return jsEngine.wrapToJs(value)
    }

    @JSFunction
    fun removeAllEventListeners() {
        adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun removeEventListener(listenerId: String?) {
        adaptee.removeEventListener(listenerId)
    }

    @JSFunction
    fun toObject(): Any? {
        val map = adaptee.toObject()
        return jsEngine.wrapToJs(map)
    }

}
