/*
 * Exposes a cache to Rhino scripts, where cacheUri, get, remove and put each forward to the
 * default body of the common cache adapter, with script callbacks typed as Rhino Function.
 * cacheUri takes two callbacks, cb and onUpdateCb, and passes both through unchanged.
 */
package com.prirero.android.appscripts.rhino.context.cache

import com.prirero.android.appscripts.common.context.cache.AsCacheCommonAdapter
import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * Rhino-aware function mappings - JS API contract. Check implementation of super methods for single API documentation
 */

class RhinoAsCache : AsScriptableObject<AsCache>(), AsCacheCommonAdapter<Function> {

    override fun createAdaptee(): AsCache = super<AsCacheCommonAdapter>.createAdaptee()

    override fun jsConstructor() { // for the js constructor function
    }

    /**
     * This is the annotated variant, and its NativeObject params binds to the Map-typed common
     * overload, so scripts and the Map override below share one body.
     */
    @JSFunction
    fun cacheUri(params: NativeObject?, cb: Function?, onUpdateCb: Function?) = super<AsCacheCommonAdapter>.cacheUri(params, cb, onUpdateCb)

    override fun cacheUri(params: Map<*, *>?, cb: Function?, onUpdateCb: Function?) = super<AsCacheCommonAdapter>.cacheUri(params, cb, onUpdateCb)

    @JSFunction
    override fun get(key: String?) = super<AsCacheCommonAdapter>.get(key)

    @JSFunction
    override fun remove(key: String?) = super<AsCacheCommonAdapter>.remove(key)

    @JSFunction
    override fun put(key: String?, data: Any?, callback: Function?) = super<AsCacheCommonAdapter>.put(key, data, callback)

}
