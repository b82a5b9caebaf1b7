package com.prirero.android.appscripts.common.context

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Root context object; app, device and event are exposed as nested adapters built on demand by
 * AsContext.
 */
@Suppress("UNCHECKED_CAST")
interface AsContextCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsContext, F> {

    override fun createAdaptee() = AsContext()

    /**
     * @private
     *
     * Create instance of the asClass
     *
     * @param {string} asFullClassName - ApesScript full class name
     * @returns {!JsObjectAdapter.<JsObjectSelfAdapter<!Object>>} - ApesScript object adapter
     */
    @VisibleForTesting
    @JSFunction
    @Throws(ClassNotFoundException::class)
    fun createAsModelClassForTest(asFullClassName: String): JsObjectAdapter<out JsObjectSelfAdapter> {
        // Test hook: the class is resolved by name, so an unknown name throws
        // ClassNotFoundException to the caller.
        return adaptee.createAsModelClassForTest(asFullClassName)
    }

    val app: JsObjectAdapter<AsApp>?
        @JSGetter
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.getAsApp()

    val device: JsObjectAdapter<AsDevice>?
        @JSGetter
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.device

    /**
     * @memberof! system
     * environment
     */
    val env: String?
        @JSGetter
        get() = adaptee.env

    val event: JsObjectAdapter<AsEvent>?
        @JSGetter
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        get() = adaptee.event

    /**
     * @private
     *
     * Execute a callback function with possibility to pass an incoming argument.
     * Test purpose only.
     * @param argToReturnFromCallBack an argument to be returned from the call back function
     * @param callBackFunction a JS callback function that will be executed
     */
    @VisibleForTesting
    @JSFunction
    fun executeCallBackWithIncomingArg(argToReturnFromCallBack: Any?, callBackFunction: F?) {
        // Test hook that hands the given argument to the callback unchanged.
        adaptee.executeCallBackWithIncomingArg(argToReturnFromCallBack, toAsFunction(callBackFunction))
    }


    /**
     * Makes a request described by the given config and passes the result to the callback
     *
     * @param {Object!} config
     */
    @JSFunction
    fun request(config: Any?, callBackFunction: F?) {
        // config stays untyped, Any?, so scripts may pass any object; interpreting it is left to
        // AsContext.
        adaptee.request(config, toAsFunction(callBackFunction))
    }

}
