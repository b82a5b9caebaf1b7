/*
 * Exposes a set of caches to Rhino scripts as read-only properties data, media and permanent. Each
 * is backed by the common caches adapter and typed as an adapter around a single cache, with
 * callbacks as Rhino Functions. No JSFunction methods are declared here, only JSGetter properties.
 */
package com.prirero.android.appscripts.rhino.context.cache

import com.prirero.android.appscripts.common.context.cache.AsCachesCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.core.context.cache.AsCaches
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

/**
 * Rhino-aware function mappings - JS API contract.
 */
class RhinoAsCaches : AsScriptableObject<AsCaches>(), AsCachesCommonAdapter<Function?> {

    override fun createAdaptee() = super<AsCachesCommonAdapter>.createAdaptee()

    override fun jsConstructor() { // for the js constructor function
    }

    /**
     * Has no backing field, so every script read of data calls the common adapter getter again,
     * and the result may be null.
     */
    @get:JSGetter("data")
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val data: JsObjectAdapter<AsCache>? get() = super<AsCachesCommonAdapter>.data

    /**
     * Still reachable from scripts as media despite the deprecation.
     */
    @Deprecated("Deprecated before releasing for api simplicity")
    @get:JSGetter("media")
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val media: JsObjectAdapter<AsCache>? get() = super<AsCachesCommonAdapter>.media

    @Deprecated("Deprecated before releasing for api simplicity")
    @get:JSGetter("permanent")
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val permanent: JsObjectAdapter<AsCache>? get() = super<AsCachesCommonAdapter>.permanent

}
