/*
 * Wraps one cache lookup result for Rhino scripts, with type checks isObject, isString and isNull
 * and accessors object, string, uri, file and binary. Each forwards to the default body in the
 * common cache result adapter. The three legacy filesystem accessors are deprecated but still
 * carry JSFunction, so scripts can still call them.
 */
package com.prirero.android.appscripts.rhino.context.cache.cacheresult

import com.prirero.android.appscripts.common.context.cache.cacheresult.AsCacheResultCommonAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

/**
 * Core properties:
 * - adaptee: AsCacheResult
 */

class RhinoAsCacheResult : AsScriptableObject<AsCacheResult>(), AsCacheResultCommonAdapter<Function> {

    /**
     * Must be assigned before any method reads it, since reading it unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adaptee: AsCacheResult

    override fun createAdaptee(): AsCacheResult = super<AsCacheResultCommonAdapter>.createAdaptee()

    override fun jsConstructor() { // for the js constructor function
    }

    @JSFunction
    override fun isObject() = super<AsCacheResultCommonAdapter>.isObject()

    @JSFunction
    override fun isString() = super<AsCacheResultCommonAdapter>.isString()

    @JSFunction
    override fun isNull() = super<AsCacheResultCommonAdapter>.isNull()

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    override fun uri() = super<AsCacheResultCommonAdapter>.uri()

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    override fun file() = super<AsCacheResultCommonAdapter>.file()

    @Deprecated("Legacy filesystem-related api are deprecated and will be removed")
    @JSFunction
    override fun binary() = super<AsCacheResultCommonAdapter>.binary()

    /**
     * Backticks are needed because object is a Kotlin keyword, while the JVM and script name stay
     * object.
     */
    @JSFunction
    override fun `object`(): Any? = super<AsCacheResultCommonAdapter>.`object`()

    @JSFunction
    override fun string() = super<AsCacheResultCommonAdapter>.string()

}
