package com.prirero.android.appscripts.rhino.context

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.common.context.AsContextCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.rhino.AsScriptableObject
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Rhino binding for the root AsContext; getters expose env, app, event and device as script
 * properties, each delegating to AsContextCommonAdapter.
 */
class RhinoAsContext : AsScriptableObject<AsContext>(), AsContextCommonAdapter<Function> {

    override fun createAdaptee(): AsContext {
        return super<AsContextCommonAdapter>.createAdaptee()
    }

    @JSGetter
    override fun getEnv(): String? = super<AsContextCommonAdapter>.getEnv()

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getApp(): JsObjectAdapter<AsApp>? =
        super<AsContextCommonAdapter>.getApp() as JsObjectAdapter<AsApp>?

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getEvent(): JsObjectAdapter<AsEvent>? =
        super<AsContextCommonAdapter>.getEvent() as JsObjectAdapter<AsEvent>?

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getDevice(): JsObjectAdapter<AsDevice>? =
        super<AsContextCommonAdapter>.getDevice() as JsObjectAdapter<AsDevice>?

    override fun jsConstructor() {}

    @JSFunction
    override fun request(localParameters: Any?, callBackFunction: Function?) {
        super<AsContextCommonAdapter>.request(localParameters, callBackFunction)
    }

    /**
     * Test-only hook exposed to scripts; it looks up a model class by its full name and throws
     * ClassNotFoundException when none matches.
     */
    @VisibleForTesting
    @JSFunction
    @Throws(ClassNotFoundException::class)
    override fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> {
        return super<AsContextCommonAdapter>.createAsModelClassForTest(asFullClassName)
    }

    /**
     * Test-only hook that passes value straight to the given callback, letting tests check
     * argument conversion.
     */
    @VisibleForTesting
    @JSFunction
    override fun executeCallBackWithIncomingArg(value: Any?, callBackFunction: Function?) {
        super<AsContextCommonAdapter>.executeCallBackWithIncomingArg(value, callBackFunction)
    }
}
