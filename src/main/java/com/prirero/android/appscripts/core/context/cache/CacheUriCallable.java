/*
 * Defers a call to AsCache.cacheToFile onto a worker thread. The first callback becomes the
 * download callback, the second becomes the file-updated callback, and the options are passed
 * unchanged.
 */
package com.prirero.android.appscripts.core.context.cache;

import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;

public final class CacheUriCallable implements VoidCallable {
  private final AsCache cache;

  private final AsFunction successCallback;

  private final AsFunction errorCallback;

  private final Map options;

  public CacheUriCallable(AsCache cache, AsFunction successCallback, AsFunction errorCallback, Map options) {
    this.cache = cache;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
    this.options = options;
  }

  @Override
  public final void voidCall() throws Exception {
    this.cache.cacheToFile(this.successCallback, this.errorCallback, this.options);
  }
}
