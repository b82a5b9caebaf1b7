/*
 * Exposes a cache to scripts through Rhino annotations. Lookups, stores and removals go to the
 * AsCache adaptee, and script callbacks of type F are converted with toAsFunction before they
 * reach it.
 */
package com.prirero.android.appscripts.common.context.cache

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import org.mozilla.javascript.annotations.JSFunction

interface AsCacheCommonAdapter<F> : JsObjectCommonAdapter<AsCache, F> {

    override fun createAdaptee() = AsCache()

    @JSFunction
    fun get(cacheKey: String?): JsObjectAdapter<AsCacheResult>? =
            (adaptee[cacheKey])

    /**
     * Both callbacks are converted before the call, one for completion and one for updates; unlike
     * its neighbours it carries no JSFunction annotation.
     */
    fun cacheUri(cacheParams: Map<*, *>?, callBack: F?, onUpdateCallBack: F?) {
        return adaptee.cacheUri(cacheParams, toAsFunction(callBack), toAsFunction(onUpdateCallBack))
    }

    @JSFunction
    fun put(cacheKey: String?, dataToCache: Any?, callBackFunction: F?) =
            adaptee.put(cacheKey, dataToCache, toAsFunction(callBackFunction))

    @JSFunction
    fun remove(cacheKey: String?): Boolean = adaptee.remove(cacheKey)
}
