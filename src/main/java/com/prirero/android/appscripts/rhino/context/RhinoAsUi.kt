/*
 * Exposes UI actions to Rhino scripts: URL dispatch, sharing, the system browser, navigation
 * queries, alerts and in-app messages. Each method forwards to the default body in the common UI
 * adapter through a qualified super call. Methods that take a map come in pairs. The NativeObject
 * variant is the one annotated for scripts, and it hands the script object on, where it resolves
 * to the common adapter's Map-typed method because NativeObject is a Map. The unannotated Map
 * overrides let Kotlin callers pass plain maps.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsUiCommonAdapter
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * Rhino-aware function mappings - JS API contract.
 */
class RhinoAsUi : AsScriptableObject<AsUi>(), AsUiCommonAdapter<Function?> {

    override fun createAdaptee(): AsUi = super<AsUiCommonAdapter>.createAdaptee()

    override fun jsConstructor() { // for the js constructor function
    }

    @JSFunction
    override fun dispatchURL(url: Any?) {
        super<AsUiCommonAdapter>.dispatchURL(url)
    }

    /**
     * Carries no annotation, so scripts reach binary sharing through the NativeObject overload
     * below, and IOException is declared for Java callers.
     */
    @Throws(IOException::class)
    override fun shareBinary(uriToShare: String?, extra: Map<*, *>?) {
        super<AsUiCommonAdapter>.shareBinary(uriToShare, extra)
    }

    override fun shareText(textToShare: String?, extra: Map<*, *>?) {
        super<AsUiCommonAdapter>.shareText(textToShare, extra)
    }

    /**
     * Passing the NativeObject straight on binds to the common adapter's Map overload, not back to
     * this method.
     */
    @JSFunction
    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: NativeObject?) {
        super<AsUiCommonAdapter>.shareBinary(uriToShare, extra)
    }

    @JSFunction
    fun shareText(textToShare: String?, extra: NativeObject?) {
        super<AsUiCommonAdapter>.shareText(textToShare, extra)
    }

    @JSFunction
    override fun presentSystemBrowser(params: Any?) = super<AsUiCommonAdapter>.presentSystemBrowser(params)

    @JSFunction
    override fun isNavAdded(navId: String?) = super<AsUiCommonAdapter>.isNavAdded(navId)

    @JSFunction
    override fun isNavDisplayed(navId: String?) = super<AsUiCommonAdapter>.isNavDisplayed(navId)

    /**
     * Declares the reflection exceptions for Java callers, and navId may be null and is passed on
     * unchanged.
     */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getNav(navId: String?) = super<AsUiCommonAdapter>.getNav(navId)

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: NativeObject?) = super<AsUiCommonAdapter>.alert(dialogData)

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun alert(dialogData: Map<*, *>?) = super<AsUiCommonAdapter>.alert(dialogData)

    @JSFunction
    override fun showInAppMessage(params: Any?) = super<AsUiCommonAdapter>.showInAppMessage(params)


}
