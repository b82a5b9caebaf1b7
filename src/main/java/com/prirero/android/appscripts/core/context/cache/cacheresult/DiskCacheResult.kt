/*
 * Cache result backed by a file. The from factory returns the shared NullCacheResult unless
 * FileHelper.isValid accepts the file. Reads either parse the file as JSON through objectMapper or
 * load it as UTF-8 text.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult

import com.google.common.base.Charsets
import com.google.common.io.Files
import com.prirero.android.helpers.FileHelper
import java.io.File

/**
 * Reads cache from the file system
 */
internal class DiskCacheResult private constructor(cachedFile: File) : SingleParseCacheResult<File>(cachedFile, "file-based-cache") {

    override fun isNull(): Boolean =
            this == emptyCacheResult

    override fun readAsObject(): Any {
        return objectMapper.readValue(cacheSource, Any::class.java)
    }

    override fun readAsString(): String {
        return Files.toString(cacheSource, Charsets.UTF_8)
    }

    override fun toString(): String {
        return "DiskCacheResult: ${cacheSource.toString()}"
    }

    companion object {
        val emptyCacheResult: AsCacheResult = NullCacheResult

        fun from(cachedFile: File): AsCacheResult {
            return if (FileHelper.isValid(cachedFile)) {
                DiskCacheResult(cachedFile)
            } else emptyCacheResult

        }
    }
}
