/*
 * Hands scripts their cache objects, building each kind lazily and reusing it afterwards. Creation
 * is synchronized, so concurrent callers share a single instance per type. Only the data type is
 * ever requested: the media and permanent accessors log a deprecation error and return the data
 * cache.
 */
package com.prirero.android.appscripts.core.context.cache;

import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Access to local file and memory cache for script programs.
 */
@SuppressWarnings({"PMD.TooManyMethods", "REDUNDANT_MODIFIER"})
public class AsCaches extends JsAwareObject {

    private static final long serialVersionUID = 4355867519054317539L;

    private static final String TAG = AsCache.class.getSimpleName();

    // Holds one adapter per cache type; it is read and written only inside the synchronized
    // getCache.
    private final HashMap<CacheFileHelper.CacheType, JsObjectAdapter<AsCache>> caches = new HashMap<>();

    private synchronized JsObjectAdapter<AsCache> getCache(CacheFileHelper.CacheType cacheType) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException {
        JsObjectAdapter<AsCache> asCache = this.caches.get(cacheType);
        if(asCache == null) {
            // The cache is created through the script engine and initialized with its type before
            // it is stored, so later callers get a ready instance.
            asCache =getJsEngine().newObject(AsCache.class);
            asCache.getAdaptee().initialize(cacheType);
            this.caches.put(cacheType, asCache);
        }
        return asCache;
    }

    public JsObjectAdapter<AsCache> getData() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return getCache(CacheFileHelper.CacheType.DATA);
    }

    @Deprecated
    public JsObjectAdapter<AsCache> getMedia() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        PrireRoLog.e(AsConsole.TAG, "Media cache is deprecated. Data cache is used instead");
        // Callers get the same instance as getData, so writes made through the media cache can be
        // read back from the data cache.
        return getData();
    }

    @Deprecated
    public JsObjectAdapter<AsCache> getPermanent() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        PrireRoLog.e(AsConsole.TAG, "Permanent cache is deprecated. Data cache is used instead");
        return getData();
    }
}
