package com.prirero.android.appscripts.core.context.cache.cacheresult

import com.fasterxml.jackson.core.JsonProcessingException
import com.prirero.android.functions.RxCache
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.rx_cache2.RxCacheException
import java.io.IOException
import timber.log.Timber

internal class RxCacheResult : SingleParseCacheResult<Single<*>>, AsCacheResult {
    override fun isNull(): Boolean {
            // Blocks until the source emits; an RxCacheException counts as no value.
            try {
                return cacheSource.blockingGet() == null
            } catch (e: RxCacheException) {
                // noop
            }
            return true
        }

    /**
     * Reads the scripts cache provider for the key at construction; the key also serves as the
     * debug name.
     */
    private constructor(cacheKey: String) : super(RxCache.Scripts.getCacheProvider<Any>(cacheKey).read(), cacheKey)

    private constructor(cacheSource: Single<*>, cacheKeyForDebug: String) : super(cacheSource, cacheKeyForDebug)

    private fun <T> handleCompositeException(ce: CompositeException): T? {
        val failures = ce.exceptions
                .map { it::class }

        // Swallowed if any one of the wrapped failures is an RxCacheException, even when others
        // are different.
        if (!failures.contains(RxCacheException::class)) {
            // Only RxCacheException failures are logged and swallowed;
            // anything else is rethrown
            throw ce
        }

        Timber.e(ce)
        return null
    }

    /**
     * Read object from cache
     *
     * @return - the cached object
     */
    @Throws(IOException::class)
    override fun readAsObject(): Any? {
        try {
            val json = cacheSource.blockingGet()
            // Strings are passed through convertValue; any other value is returned as emitted.
            return if (json is String) {
                objectMapper.convertValue(json, Any::class.java)
            } else {
                json
            }
        } catch (e: RxCacheException) {
            return null
        } catch (ex: IllegalArgumentException) {
            // Conversion failures surface as IOException to match the declared throws.
            throw IOException(ex)
        } catch (ce: CompositeException) {
            return this.handleCompositeException<Any>(ce)
        }

    }

    /**
     * Allows human reading, given a backing cache provider
     *
     *
     * To that end, we allow the cache result to read and/or parse the cache
     * result in different ways
     *
     *
     * NOTE: for human reading there is no need to quota things
     *
     * @return the content as string - if any; may be null
     */
    @Throws(JsonProcessingException::class)
    override fun readAsString(): String? {
        try {
            val cachedValue = cacheSource.blockingGet()
            val stringValue = if (cachedValue is String) cachedValue else null

            // A string value is returned as is, not quoted; anything else, including null, is
            // serialized to JSON.
            return stringValue ?: objectMapper.writeValueAsString(cachedValue)
        } catch (e: RxCacheException) {
            return null
        } catch (ce: CompositeException) {
            return this.handleCompositeException<String>(ce)
        }

    }

    companion object {

        fun from(cacheKey: String): RxCacheResult {
            return RxCacheResult(cacheKey)
        }

        fun from(cacheSource: Single<*>, cacheKeyForDebug: String): RxCacheResult {
            return RxCacheResult(cacheSource, cacheKeyForDebug)
        }
    }
}
