/*
 * Makes AsApp readable and callable from Rhino scripts. Getters marked JSGetter become script
 * properties, and methods marked JSFunction become script functions. Each one forwards to
 * AsAppCommonAdapter, the shared layer, given Rhino's Function as its type argument. The
 * invitations and crypto child objects come back as JsObjectAdapter values, so scripts reach them
 * as further wrapped objects.
 */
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

class RhinoAsApp : AsScriptableObject<AsApp>(), AsAppCommonAdapter<Function> {

    override fun createAdaptee(): AsApp {
        return super<AsAppCommonAdapter>.createAdaptee()
    }

    @get:JSGetter
    override val version: String? get() = super<AsAppCommonAdapter>.version

    @get:JSGetter
    override val type: String? get() = super<AsAppCommonAdapter>.type

    @get:JSGetter
    override val scheme: String? get() = super<AsAppCommonAdapter>.scheme

    @get:JSGetter
    override val landingEvent: String? get() = super<AsAppCommonAdapter>.landingEvent

    @get:JSGetter
    override val buildDate: String? get() = super<AsAppCommonAdapter>.buildDate

    @get:JSGetter
    override val theme: String? get() = super<AsAppCommonAdapter>.theme

    /**
     * Rhino drops the get prefix to name the property, so scripts read this value as isVisible.
     */
    @JSGetter
    override fun getIsVisible(): Boolean = super<AsAppCommonAdapter>.getIsVisible()

    /**
     * The cast narrows the shared adapter's result to the declared type. Generics are erased, so
     * at run time only the JsObjectAdapter part is checked, and null passes through. The crypto
     * getter below works the same way.
     */
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val invitations: JsObjectAdapter<AsAppInvitations>? get() {
        return super<AsAppCommonAdapter>.invitations as JsObjectAdapter<AsAppInvitations>?
    }

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val crypto: JsObjectAdapter<AsCrypto>? get() {
        return super<AsAppCommonAdapter>.crypto as JsObjectAdapter<AsCrypto>?
    }

    override fun jsConstructor() {}

    @JSFunction
    override fun activateEvent(eventId: String?, callback: Function?) {
        super<AsAppCommonAdapter>.activateEvent(eventId, callback)
    }

    /**
     * This is not an override. The shared adapter's openApp has another parameter list, and this
     * overload, with a NativeObject config, is the one marked for scripts. The same holds for
     * runAppScriptInEvent and runRemoteAppScript.
     */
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
         * A const val in a companion object compiles to a static field on RhinoAsApp, which is
         * where Java serialization looks for serialVersionUID.
         */
        const val serialVersionUID = 8240135773079472051L
    }
}
