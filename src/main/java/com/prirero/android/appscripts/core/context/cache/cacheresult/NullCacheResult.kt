/*
 * Singleton empty cache result: it reports itself null and neither string nor object, and every
 * accessor returns null.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult

internal object NullCacheResult : AsCacheResult {
    override fun isNull(): Boolean =
            true

    override fun isString(): Boolean = false

    override fun isObject(): Boolean = false

    override fun toString(): String = NullCacheResult::class.java.simpleName

    override fun file() = null

    override fun binary() = null

    override fun string() = null

    override fun `object`() = null

    override fun uri() = null
}
