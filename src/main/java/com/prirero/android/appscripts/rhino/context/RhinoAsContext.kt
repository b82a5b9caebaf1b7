/*
 * Exposes AsContext to Rhino scripts. It offers an env property, child adapters for app, event and
 * device, a request function and two test helpers. All of them forward to AsContextCommonAdapter,
 * with Rhino's Function as the callback type.
 */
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

class RhinoAsContext : AsScriptableObject<AsContext>(), AsContextCommonAdapter<Function> {

    override fun createAdaptee(): AsContext {
        return super<AsContextCommonAdapter>.createAdaptee()
    }

    @get:JSGetter
    override val env: String? get() = super<AsContextCommonAdapter>.env

    /**
     * The app, event and device getters cast the shared adapter's result to the declared
     * JsObjectAdapter type. With erased generics, only the JsObjectAdapter part is checked, and a
     * null result passes through unchanged.
     */
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val app: JsObjectAdapter<AsApp>? get() =
        super<AsContextCommonAdapter>.app as JsObjectAdapter<AsApp>?

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val event: JsObjectAdapter<AsEvent>? get() =
        super<AsContextCommonAdapter>.event as JsObjectAdapter<AsEvent>?

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val device: JsObjectAdapter<AsDevice>? get() =
        super<AsContextCommonAdapter>.device as JsObjectAdapter<AsDevice>?

    override fun jsConstructor() {}

    /**
     * localParameters is typed Any?, so a script may pass any value, not only an object literal.
     * The shared adapter decides what it accepts.
     */
    @JSFunction
    override fun request(localParameters: Any?, callBackFunction: Function?) {
        super<AsContextCommonAdapter>.request(localParameters, callBackFunction)
    }

    /**
     * VisibleForTesting only guides lint. JSFunction still exposes this method to every script at
     * run time, and a ClassNotFoundException from the shared adapter propagates to the caller.
     */
    @VisibleForTesting
    @JSFunction
    @Throws(ClassNotFoundException::class)
    override fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> {
        return super<AsContextCommonAdapter>.createAsModelClassForTest(asFullClassName)
    }

    @VisibleForTesting
    @JSFunction
    override fun executeCallBackWithIncomingArg(value: Any?, callBackFunction: Function?) {
        super<AsContextCommonAdapter>.executeCallBackWithIncomingArg(value, callBackFunction)
    }
}
