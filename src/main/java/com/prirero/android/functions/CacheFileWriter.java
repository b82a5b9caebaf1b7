package com.prirero.android.functions;

import io.reactivex.functions.BiFunction;

public final class CacheFileWriter implements BiFunction<String, String, String> {
    public static final CacheFileWriter INSTANCE = new CacheFileWriter();

    private CacheFileWriter() {}

    @Override
    public final String apply(String url, String file) throws Exception {
        CacheFileHelper.access$4900(url, file);
        return url;
    }
}
