/*
 * Exposes an AsApp object to Rhino scripts, with createAdaptee supplying the wrapped instance.
 * Each @JSGetter property reads straight from that adaptee, and each method hands its arguments to
 * the adaptee method of the same name. Every callback of type F is converted with toAsFunction
 * before it is passed on. Results reach scripts through those callbacks, since no method here
 * returns a value. The crypto and invitations getters return further JsObjectAdapter instances
 * rather than plain values. They, like the two script-running methods, declare the reflection
 * exceptions that the adaptee call may raise.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.core.context.AsCrypto
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

@Suppress("UNCHECKED_CAST")
interface AsAppCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsApp, F> {

    override fun createAdaptee() = AsApp()

    val buildDate: String?
        @JSGetter
        get() = adaptee.buildDate

    val crypto: JsObjectAdapter<AsCrypto>?
        @JSGetter
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.crypto

    val invitations: JsObjectAdapter<AsAppInvitations>?
        @JSGetter
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.invitations

    @JSGetter
    fun getIsVisible(): Boolean = adaptee.getIsVisible()

    val landingEvent: String?
        @JSGetter
        get() = adaptee.landingEvent

    val scheme: String?
        @JSGetter
        get() = adaptee.scheme

    val theme: String?
        @JSGetter
        get() = adaptee.theme

    val type: String?
        @JSGetter
        get() = adaptee.type

    val version: String?
        @JSGetter
        get() = adaptee.version

    @JSFunction
    fun activateEvent(actcode: String?, notImplementedCallBack: F?) {
        // actcode is passed on unchanged, and the only work done in this layer is converting the
        // callback.
        adaptee.activateEvent(actcode, toAsFunction(notImplementedCallBack))
    }

    /**
     * Locks the current event.
     * @category Admin function
     *
     * @param {?function} callbackFunction
     */
    @JSFunction
    fun lock(callbackFunction: F?) {
        adaptee.lock(toAsFunction(callbackFunction))
    }

    fun openApp(config: Map<*, *>?, callbackFunction: F?) {
        // config is forwarded untouched, including when it is null, so any checking of its keys
        // happens in the adaptee.
        adaptee.openApp(config, toAsFunction(callbackFunction))
    }

    /**
     * Opens the landing event of the app and runs the callback
     * @param {function} callBackFunction  callback function that will be run after opening the landing event
     */
    @JSFunction
    fun openLandingEvent(callBackFunction: F?) {
        adaptee.openLandingEvent(toAsFunction(callBackFunction))
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runAppScriptInEvent(
            config: Map<*, *>?,
            callBackFunction: F?
    ) {
        // The only statement is the adaptee call, so the declared exceptions can come only from
        // there.
        adaptee.runAppScriptInEvent(
                config,
                toAsFunction(callBackFunction)
        )
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runRemoteAppScript(config: Map<*, *>?,
                           callBackFunction: F?) {
        adaptee.runRemoteAppScript(config,
                toAsFunction(callBackFunction))
    }

}
