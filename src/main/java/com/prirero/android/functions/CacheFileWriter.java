package com.prirero.android.functions;

import io.reactivex.functions.BiFunction;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Rx BiFunction that stores a file in the data disk cache and passes the url through unchanged, so
 * the chain can continue with it.
 */
public final class CacheFileWriter implements BiFunction<String, String, String> {
    public static final CacheFileWriter INSTANCE = new CacheFileWriter();

    private CacheFileWriter() {}

    @Override
    public final String apply(String url, String file) throws Exception {
        writeToCache(url, file);
        return url;
    }

    /**
     * Stores the content of the file at the given path in the data cache of the active event,
     * under the url it was loaded from.
     */
    private static void writeToCache(String url, String file) throws IOException {
        // try-with-resources closes the file stream even when the save throws.
        try (InputStream fileStream = new FileInputStream(file)) {
            CacheFileHelper.CacheType.DATA.getDiskCache().save(url, fileStream, null);
        }
    }
}
