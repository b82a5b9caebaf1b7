/*
 * Exposes an event to scripts run in the Rhino JavaScript engine. Each annotated getter or
 * function delegates to the implementation inherited from AsEventCommonAdapter, and Rhino's
 * annotation-based class setup turns these into script properties and methods. Because the adapter
 * is typed with Any?, its callback-taking methods receive untyped values. The overrides below cast
 * those values to Rhino Function and pass them to the Function-typed overloads. Those overloads
 * then call back into the adapter, so every call ends in the shared adapter code whichever entry
 * point is used.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsEventCommonAdapter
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
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.rhino.AsScriptableObject
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KFunction
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * The Any? type argument makes the adapter's callback parameters untyped, which is why several
 * overrides below only cast and forward.
 */
class RhinoAsEvent : AsScriptableObject<AsEvent>(), AsEventCommonAdapter<Any?> {
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getActPax(): JsObjectAdapter<AsActPax>? = super.getActPax()

    @JSGetter
    override fun getActcode(): String? = super.getActcode()

    @JSGetter
    override fun getAppeid(): String? = super.getAppeid()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getCaches(): JsObjectAdapter<AsCaches>? = super.getCaches()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getDatetime(): JsObjectAdapter<AsDatetime>? = super.getDatetime()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getDb(): JsObjectAdapter<AsDatabase>? = super.getDb()

    @JSGetter
    override fun getEid(): String? = super.getEid()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getI18n(): JsObjectAdapter<AsInternationalization>? = super.getI18n()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getInvitations(): JsObjectAdapter<AsEventInvitations>? = super.getInvitations()

    /**
     * Following the same naming rule, this is read in script as isInOnlineOnlyMode, a property and
     * not a call.
     */
    @JSGetter
    override fun getIsInOnlineOnlyMode(): Boolean = super.getIsInOnlineOnlyMode()

    @JSGetter
    override fun getIsUsingInstantActivation(): Boolean = super.getIsUsingInstantActivation()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getLocalNotifications(): JsObjectAdapter<AsLocalNotifications>? = super.getLocalNotifications()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getLock(): JsObjectAdapter<AsLock>? = super.getLock()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getMustache(): JsObjectAdapter<AsMustache>? = super.getMustache()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getNode(): JsObjectAdapter<AsNode>? = super.getNode()

    /**
     * The annotation targets the generated getPid accessor, so Rhino sees it like the other getter
     * methods and exposes it as pid.
     */
    @get:JSGetter
    override val pid: String? get() = super.pid

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getSettings(): JsObjectAdapter<AsSettings>? = super.getSettings()

    /**
     * Unlike the other getters, this result is non-null.
     */
    @JSGetter
    override fun getShared(): Any = super.getShared()

    @JSGetter
    override fun getShortcode(): String? = super.getShortcode()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getUi(): JsObjectAdapter<AsUi>? = super.getUi()

    @JSGetter
    override fun getUuid(): String? = super.getUuid()

    /**
     * Exposed as a callable function rather than a property, so scripts must call
     * isParentEventActivated().
     */
    @JSFunction
    override fun isParentEventActivated(): Boolean = super.isParentEventActivated()

    // Untyped callbacks from the common adapter are narrowed to Rhino functions
    override fun openParentEvent(onSuccessCallback: Any?) {
        // The cast changes the static argument type, so Kotlin picks the Function? overload and
        // not this method; without it the call would recurse into itself. A null passes through
        // the cast, while any non-null value that is not a Function throws ClassCastException.
        openParentEvent(onSuccessCallback as Function?)
    }

    override fun removeSignalListener(eventName: String?, id: String?, callback: Any?) {
        // Same narrowing as openParentEvent: the Function? overload is chosen, and a non-Function
        // callback throws here before any listener is removed.
        removeSignalListener(eventName, id, callback as Function?)
    }

    override fun sendSignal(signals: Map<*, *>?, func: Any?) {
        // Selects the Map and Function overload, which is not exposed to scripts.
        sendSignal(signals, func as Function?)
    }

    override fun toAsFunction(pObject: Any?): AsFunction {
        // Resolves to the inherited Function-typed conversion, so script callbacks are wrapped as
        // AsFunction only after the cast succeeds.
        return toAsFunction(pObject as Function?)
    }

    override fun toAsFunctionListener(pObject: Any?): AsFunctionListener {
        return toAsFunctionListener(pObject as Function?)
    }

    /**
     * The Boolean argument is nullable, so a script may omit it and pass null to the adapter.
     */
    @JSFunction
    override fun replicate(callbacks: Boolean?) {
        super.replicate(callbacks)
    }

    /**
     * Takes the properties as a NativeObject, the form a plain script object literal arrives in.
     */
    @JSFunction
    fun track(action: String?, properties: NativeObject?): Boolean = super.track(action, properties)

    @JSFunction
    fun openParentEvent(onSuccessCallback: Function?) {
        super.openParentEvent(onSuccessCallback)
    }

    @JSFunction
    fun removeSignalListener(eventName: String?, id: String?, callback: Function?) {
        super.removeSignalListener(eventName, id, callback)
    }

    @JSFunction
    fun addSignalListener(eventName: String?, id: String?, callback: Function?) {
        super.addSignalListener(eventName, id, callback)
    }

    fun sendSignal(signals: Map<*, *>?, callback: Function?) {
        super.sendSignal(signals, callback)
    }

    /**
     * A constructor reference, so each invocation of the returned function builds a new, empty
     * NativeObject.
     */
    override fun sharedCreator(): () -> Any = ::NativeObject

    override fun addSignalListener(eventName: String?, id: String?, callback: Any?) {
        // The cast picks the annotated Function? overload below rather than this method.
        addSignalListener(eventName, id, (callback as Function?))
    }

    @JSFunction
    fun sendInAppNotification(templateName: String?, data: NativeObject?) {
        super.sendInAppNotification(templateName, data)
    }

    @JSFunction
    fun sendSignal(signals: NativeObject?, callback: Function?) {
        super.sendSignal(signals, callback)
    }

    /**
     * The removal message is passed through as the raw script object.
     */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun revokeAccess(removalMessage: NativeObject?) {
        super.revokeAccess(removalMessage)
    }

    /**
     * The qualified super call takes AsEventCommonAdapter's createAdaptee rather than the one from
     * the AsScriptableObject superclass.
     */
    override fun createAdaptee() = super<AsEventCommonAdapter>.createAdaptee()

    /**
     * Does nothing, so constructing the object runs no setup of its own here.
     */
    override fun jsConstructor() {}
}
