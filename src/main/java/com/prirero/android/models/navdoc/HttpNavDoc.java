/*
 * Carries an HTTP request target: a URL, a cache flag that is false when absent, and request
 * headers. getRequestHeaders returns an immutable empty map when no headers were bound, so callers
 * can iterate without a null check but cannot add entries.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

public class HttpNavDoc extends NavDoc {
    private static final long serialVersionUID = 6523237552750936642L;

    @JsonProperty("cache")
    private boolean shouldCache;

    @JsonProperty("url")
    protected String url;

    @JsonProperty("headers")
    private Map<String, Object> mRequestHeaders;

    public Map<String, Object> getRequestHeaders() {
        return mRequestHeaders == null ? Collections.<String, Object>emptyMap() : mRequestHeaders;
    }

    public String getUrl() {
        return url;
    }

    public boolean shouldCache() {
        return shouldCache;
    }
}
