/*
 * Exposes a set of caches to scripts as JS properties, each getter returning the matching cache
 * adapter held by the AsCaches adaptee. The getters declare reflection exceptions, so Java callers
 * must handle IllegalAccessException, InstantiationException and InvocationTargetException;
 * permanent and media stay readable but are marked deprecated.
 */
package com.prirero.android.appscripts.common.context.cache

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.core.context.cache.AsCaches
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSGetter

interface AsCachesCommonAdapter<F> : JsObjectCommonAdapter<AsCaches, F> {

    override fun createAdaptee() = AsCaches()

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    val data: JsObjectAdapter<AsCache>?
        get() {
            // Passes the adaptee's value through unchanged, so scripts receive null whenever
            // AsCaches holds none.
            return adaptee.data
        }

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    @Deprecated("Deprecated before releasing for api simplicity")
    val permanent: JsObjectAdapter<AsCache>?
        get() {
            return adaptee.permanent
        }

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    @Deprecated("Deprecated before releasing for api simplicity")
    val media: JsObjectAdapter<AsCache>?
        get() {
            return adaptee.media
        }
}
