package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.utils.PrireRoLog;

/**
 * Base for cache results that keeps the file-system accessors only for compatibility; subclasses
 * need to implement just the non-file reads.
 */
public abstract class DeprecatesFileSystemMethodsCacheResult implements AsCacheResult {

    /**
     * @deprecated File system access is not supported.
     * <p>
     * Logs error to console and always returns null.
     */
    @Deprecated
    @Override
    public Void binary() throws IllegalArgumentException {
        // The call is logged rather than thrown so scripts that still call binary() keep running
        // and get null.
        PrireRoLog.e(AsConsole.TAG, "cacheResult.binary() is deprecated. Null is returned.");
        return null;
    }

    /**
     * @deprecated File system access is not supported.
     * <p>
     * Logs error to console and always returns null.
     */
    @Deprecated
    @Override
    public Void file() {
        // Same rule as binary(): a log entry and null, never an exception.
        PrireRoLog.e(AsConsole.TAG, "cacheResult.file() is deprecated. Null is returned.");
        return null;
    }

    /**
     * @deprecated File system access is not supported.
     * <p>
     * Logs error to console and always returns null.
     */
    @Deprecated
    @Override
    public String uri() {
        // Same rule as binary(): a log entry and null, never an exception.
        PrireRoLog.e(AsConsole.TAG, "cacheResult.uri() is deprecated. Null is returned.");
        return null;
    }
}
