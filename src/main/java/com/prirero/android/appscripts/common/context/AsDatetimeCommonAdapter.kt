/*
 * Exposes an AsDatetime object to scripts: createAdaptee supplies the instance, and convert,
 * format and timezone pass their arguments straight to it and return its results unchanged.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsDatetime
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * AsDatetimeCommonAdapter
 */
interface AsDatetimeCommonAdapter<in F> :
    JsObjectCommonAdapter<AsDatetime, F> {
    override fun createAdaptee(): AsDatetime {
        return AsDatetime()
    }

    /**
     * All arguments stay untyped and are forwarded as received, with no checking or conversion
     * here.
     */
    @JSFunction
    fun convert(value: Any?, option: Any?, tz:Any?):Long?{
        return adaptee.convert(value,option,tz)
    }

    @JSFunction
    fun format(value: Any?, option: Any?, tz:Any?, zone:Any?):String?{
        return adaptee.format(value,option,tz,zone)
    }

    /**
     * Read from adaptee on each access, not cached.
     */
    val timezone: String?
        @JSGetter get() = adaptee.timezone
}
