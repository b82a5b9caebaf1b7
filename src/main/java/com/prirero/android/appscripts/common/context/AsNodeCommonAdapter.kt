/*
 * Exposes an AsNode to scripts through Rhino-annotated getters and functions that forward to
 * adaptee. Script callbacks of the engine-specific type F are converted before each call.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsNode
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

interface AsNodeCommonAdapter<F> : JsObjectCommonAdapter<AsNode, F> {
    override fun createAdaptee() = AsNode()

    @get:JSGetter()
    val url: String? get() = adaptee.url

    @get:JSGetter()
    val uuid: String? get() = adaptee.uuid

    /**
     * The callback becomes an AsFunctionListener; the returned string comes straight from the
     * node.
     */
    @JSFunction()
    fun addEventListener(event: String?, function: F?): String? =
            adaptee.addEventListener(event, toAsFunctionListener(function))

    @JSFunction()
    fun removeEventListener(eventID: String?) = adaptee.removeEventListener(eventID)

    @JSFunction()
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()

    @get:JSGetter()
    val dbUrl: String? get() = adaptee.dbUrl

    /**
     * Here the callback becomes a plain AsFunction, not a listener.
     */
    @JSFunction()
    fun request(opts: kotlin.Any?, callBackFunction: F?) =
            adaptee.request(opts, toAsFunction(callBackFunction))
}
