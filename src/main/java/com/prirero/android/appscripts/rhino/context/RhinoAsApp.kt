package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsAppCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.rhino.AsScriptableObject
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Rhino binding for AsApp; JSGetter methods appear to scripts as properties, JSFunction methods as
 * callable functions, all delegating to AsAppCommonAdapter.
 */
class RhinoAsApp : AsScriptableObject<AsApp>(), AsAppCommonAdapter<Function> {

    override fun createAdaptee(): AsApp {
        return super<AsAppCommonAdapter>.createAdaptee()
    }

    @JSGetter
    override fun getVersion(): String? = super<AsAppCommonAdapter>.getVersion()

    @JSGetter
    override fun getType(): String? = super<AsAppCommonAdapter>.getType()

    @JSGetter
    override fun getScheme(): String? = super<AsAppCommonAdapter>.getScheme()

    @JSGetter
    override fun getLandingEvent(): String? = super<AsAppCommonAdapter>.getLandingEvent()

    @JSGetter
    override fun getBuildDate(): String? = super<AsAppCommonAdapter>.getBuildDate()

    @JSGetter
    override fun getTheme(): String? = super<AsAppCommonAdapter>.getTheme()

    @JSGetter
    override fun getIsVisible(): Boolean = super<AsAppCommonAdapter>.getIsVisible()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getInvitations(): JsObjectAdapter<AsAppInvitations>? {
        // The common adapter's result is cast back to the typed adapter so the override matches
        // this signature; a null result passes through the nullable cast unchanged.
        return super<AsAppCommonAdapter>.getInvitations() as JsObjectAdapter<AsAppInvitations>?
    }

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getCrypto(): JsObjectAdapter<AsCrypto>? {
        return super<AsAppCommonAdapter>.getCrypto() as JsObjectAdapter<AsCrypto>?
    }

    /**
     * Left empty because the adaptee is supplied by createAdaptee rather than by constructor
     * arguments.
     */
    override fun jsConstructor() {}

    @JSFunction
    override fun activateEvent(eventId: String?, callback: Function?) {
        super<AsAppCommonAdapter>.activateEvent(eventId, callback)
    }

    @JSFunction
    fun openApp(config: NativeObject?, callbackFunction: Function?) {
        super<AsAppCommonAdapter>.openApp(config, callbackFunction)
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runAppScriptInEvent(config: NativeObject?, callBackFunction: Function?) {
        super<AsAppCommonAdapter>.runAppScriptInEvent(config, callBackFunction)
    }

    @JSFunction
    override fun openLandingEvent(callback: Function?) {
        super<AsAppCommonAdapter>.openLandingEvent(callback)
    }

    @JSFunction
    override fun lock(callback: Function?) {
        super<AsAppCommonAdapter>.lock(callback)
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runRemoteAppScript(config: NativeObject?, callBackFunction: Function?) {
        super<AsAppCommonAdapter>.runRemoteAppScript(config, callBackFunction)
    }

    companion object {

        /**
         * Fixed serial id keeps serialized instances compatible; changing it breaks
         * deserialization of previously written objects.
         */
        const val serialVersionUID = 8240135773079472051L
    }
}
