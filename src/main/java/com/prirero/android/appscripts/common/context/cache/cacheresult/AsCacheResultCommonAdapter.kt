/*
 * Lets scripts inspect one cached value through type checks and accessors that forward to an
 * AsCacheResult adaptee, which defaults to NullCacheResult. Only object() passes through the
 * script engine, where wrapToJs converts the value for the runtime. string() and the deprecated
 * uri(), file() and binary() return the adaptee's result unchanged.
 */
package com.prirero.android.appscripts.common.context.cache.cacheresult

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.core.context.cache.cacheresult.NullCacheResult
import org.mozilla.javascript.annotations.JSFunction

interface AsCacheResultCommonAdapter<F> : JsObjectCommonAdapter<AsCacheResult, F> {

    override fun createAdaptee(): AsCacheResult = NullCacheResult

    @JSFunction
    fun isNull(): Boolean {
        return adaptee.isNull()
    }

    @JSFunction
    fun isString(): Boolean {
        return adaptee.isString()
    }

    @JSFunction
    fun isObject(): Boolean {
        return adaptee.isObject()
    }

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    fun uri(): String? {
        return adaptee.uri()
    }

    @JSFunction
    fun `object`(): Any? {
        // The adaptee's value, null included, goes to the engine's wrapToJs so that it crosses
        // into the script runtime in engine form.
        return jsEngine.wrapToJs(adaptee.`object`())
    }

    @JSFunction
    fun string(): String? {
        return adaptee.string()
    }

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    fun file(): Void? {
        // The declared type is Void?, whose only value is null, so this and binary() can only hand
        // scripts null.
        return adaptee.file()
    }

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    fun binary(): Void? {
        return adaptee.binary()
    }

}
