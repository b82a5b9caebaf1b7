package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.core.context.AsDatetime
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.AsEventInvitations
import com.prirero.android.appscripts.core.context.AsInternationalization
import com.prirero.android.appscripts.core.context.AsLocalNotifications
import com.prirero.android.appscripts.core.context.AsLock
import com.prirero.android.appscripts.core.context.AsMustache
import com.prirero.android.appscripts.core.context.AsNode
import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.cache.AsCaches
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Script-facing view of an AsEvent: each member forwards to the adaptee, with F being the
 * engine-specific callback type that toAsFunction converts before it reaches the core.
 */
interface AsEventCommonAdapter<F> : JsObjectCommonAdapter<AsEvent, F> {

    /**
     * Every adapter starts from a freshly constructed AsEvent, so state lives in the adaptee
     * rather than in the adapter.
     */
    override fun createAdaptee(): AsEvent = AsEvent()

    /**
     * Context for the activated participant
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getActPax(): JsObjectAdapter<AsActPax>? = adaptee.actPax

    /**
     * The activation code
     */
    @JSGetter
    fun getActcode(): String? = adaptee.actcode

    /**
     * The appeid
     */
    @JSGetter
    fun getAppeid(): String? = adaptee.appeid

    /**
     * Caches of data
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getCaches(): JsObjectAdapter<AsCaches>? = adaptee.caches

    /**
     * Context for the Event's datetime
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getDatetime(): JsObjectAdapter<AsDatetime>? = adaptee.datetime

    /**
     * Database context
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getDb(): JsObjectAdapter<AsDatabase>? = adaptee.db

    /**
     * The event id
     */
    @JSGetter
    fun getEid(): String? = adaptee.eid

    /**
     * Internationalization
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getI18n(): JsObjectAdapter<AsInternationalization>? = adaptee.i18n

    /**
     * Context for Event invitations
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getInvitations(): JsObjectAdapter<AsEventInvitations>? = adaptee.invitations

    /**
     * True if the event works in online-only mode
     */
    @JSGetter
    fun getIsInOnlineOnlyMode(): Boolean = adaptee.getIsInOnlineOnlyMode()

    /**
     * Lets developers know if the event was instantly activated
     */
    @JSGetter
    fun getIsUsingInstantActivation(): Boolean = adaptee.getIsUsingInstantActivation()

    /**
     * Exposed to scripts as the localNotifications property, like the other annotated getters.
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getLocalNotifications(): JsObjectAdapter<AsLocalNotifications>? = adaptee.localNotifications

    /**
     * Context for lock screen management
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getLock(): JsObjectAdapter<AsLock>? = adaptee.lock

    /**
     * Mustache rendering
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getMustache(): JsObjectAdapter<AsMustache>? = adaptee.mustache

    /**
     * Node context
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getNode(): JsObjectAdapter<AsNode>? = adaptee.node

    /**
     * The pid
     */
    @get:JSGetter
    val pid: String?
        get() = adaptee.pid

    /**
     * Context for settings management
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getSettings(): JsObjectAdapter<AsSettings>? = adaptee.settings

    /**
     * Event shared Object, built with [sharedCreator]
     */
    @JSGetter
    fun getShared(): Any {
        // sharedCreator is called on every read of shared, before the adaptee decides what to
        // return, so it should be cheap and free of side effects.
        return adaptee.getShared(sharedCreator())
    }

    /**
     * Event short code
     */
    @JSGetter
    fun getShortcode(): String? = adaptee.shortcode

    /**
     * Context for UI management
     */
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getUi(): JsObjectAdapter<AsUi>? = adaptee.ui

    /**
     * The event uuid
     */
    @JSGetter
    fun getUuid(): String? = adaptee.uuid

    /**
     * Add a function to be called in response to a specified signal
     * @param signalType the type of signal to wait for
     * @param appScriptPath the path to the instance to receive the signal
     * @param callBackFunction the function to call in response to the signal
     */
    @JSFunction
    fun addSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: F?) {
        // The callback is converted here, so the same script function yields a fresh converted
        // value on each call; removal relies on how the adaptee compares these values.
        adaptee.addSignalListener(signalType, appScriptPath, toAsFunction(callBackFunction))
    }

    /**
     * True if the parent event is activated
     */
    @JSFunction
    fun isParentEventActivated(): Boolean {
        // Exposed as a function, not a getter, so scripts must call isParentEventActivated() with
        // parentheses.
        return adaptee.isParentEventActivated
    }

    /**
     * Open the parent event
     */
    @JSFunction
    fun openParentEvent(callBackFunction: F?) {
        // A null callback is still passed through toAsFunction, so its handling of null decides
        // what the adaptee receives.
        adaptee.openParentEvent(toAsFunction(callBackFunction))
    }

    /**
     * Remove a function currently listening to specified signal
     * @param signalType the type of signal being waited for
     * @param appScriptPath the path to the instance to receive the signal
     * @param callBackFunction the function currently listening for the signal
     */
    @JSFunction
    fun removeSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: F?) {
        // Arguments must match those given to addSignalListener for the listener to be found.
        adaptee.removeSignalListener(signalType, appScriptPath, toAsFunction(callBackFunction))
    }

    /**
     * Indicate that the replicate should be updated
     */
    @JSFunction
    fun replicate(replicate: Boolean?) {
        // Null or false both mean false; only an explicit true requests replication.
        adaptee.replicate(replicate == true)
    }

    /**
     * Revoke access to the event
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun revokeAccess(removalMessage: Map<*, *>?) {
        // Carries no script annotation, unlike the getters above, so script visibility depends on
        // how the engine-specific adapter exposes it.
        adaptee.revokeAccess(removalMessage)
    }

    /**
     * Send an in-app notification
     */
    fun sendInAppNotification(name: String?, data: Map<*, *>?) {
        // The name and data map are forwarded unchanged, nulls included.
        adaptee.sendInAppNotification(name, data)
    }

    /**
     * Send a signal
     * @param signal a signal map
     * @param callBackFunction function to call on finish
     */
    fun sendSignal(signal: Map<*, *>? = null, callBackFunction: F? = null) {
        // Both arguments default to null, so engine-specific callers may omit either one.
        adaptee.sendSignal(signal, toAsFunction(callBackFunction))
    }

    /**
     * Track an analytics event
     * @param message the event that happened
     * @param props the properties attached to the event
     */
    fun track(message: String?, props: Map<*, *>?): Boolean = adaptee.track(message, props)

    /**
     * Supplies the engine-specific factory for the shared object; each engine adapter must
     * implement it.
     */
    fun sharedCreator(): () -> Any

}
