/*
 * Turns URI strings, or maps with "method", "params" and an optional "scheme" key, into objects
 * that hold the scheme, the authority and either the raw query or the params, and builds URI
 * strings back from such maps. Both parse methods catch any exception, log it and return an
 * EmptyPrireRoUri, whose function is an EmptyFunction that points back at it. getFunction hands
 * the object to PrireRoFunction.create. Parsing a string also records any URI that contains the
 * OpenNav function's name as the application's last nav fragment URI.
 */
package com.prirero.android.api;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.functions.EmptyFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.Map;

public class PrireRoUri {

    protected static final String TAG = "PrireRoUri";
    public static final String PRIRERO_SCHEME = "prirero";

    protected Uri mRootUri;
    protected Map<String, Object> mParams;
    protected String mScheme;
    protected String mAuthority;
    protected String mQueryParams;
    protected boolean mBeforeStart;

    /**
     * Generate a uri (url) string from a map of the query parameters
     *
     * @throws MalformedURLException
     */
    @SuppressWarnings("unchecked")
    public static String generateUrl(final Map<String, Object> uriMap) throws MalformedURLException, CharacterCodingException, JsonProcessingException {
        String scheme = (uriMap.get("scheme") != null)
                ? CouchTyper.toString(uriMap.get("scheme")) + "://"
                : PRIRERO_SCHEME + "://";
        String method = CouchTyper.toString(uriMap.get("method"));
        String uri = scheme + method;
        Map<String, Object> params = CouchTyper.toNullableMap(uriMap.get("params"));

        if (params != null) {
            uri += "?";

            // prirero URIs carry params as a JSON object after "?", other schemes as a normal
            // key=value query string.
            if (uri.startsWith(PRIRERO_SCHEME)) {
                uri += ObjectMapperFactory.getObjectMapper().writeValueAsString(params);
            } else {
                uri += UrlUtils.mapToQueryParams(params);
            }
        }

        return uri;
    }

    public static PrireRoUri parse(final String uri) {
        try {
            // Cache most recent Nav uri
            if (uri.contains(PrireRoFunction.PrireRoFunctionType.OpenNav.getStringValue())) {
                PrireRoApplication.getInstance().setLastNavFragmentUri(uri);
            }

            Uri u = Uri.parse(uri);
            String query = null;
            int i = uri.indexOf("?");

            if (i > 0) {
                query = uri.substring(i + 1);
            }

            // String-parsed URIs keep only the raw query, and their params map stays null.
            PrireRoUri prireRoUri = new PrireRoUri();
            prireRoUri.setRootUri(u);
            prireRoUri.setScheme(u.getScheme());
            prireRoUri.setAuthority(u.getAuthority());
            prireRoUri.setQueryParams(query);

            return prireRoUri;
        } catch (Exception exc) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", exc);
            return new EmptyPrireRoUri();
        }
    }

    public static PrireRoUri parse(final String uri, final boolean beforeStart) {
        // The flag is set on whatever parse returns, including the empty fallback.
        return parse(uri).asBeforeStart(beforeStart);
    }

    protected PrireRoUri asBeforeStart(final boolean beforeStart) {
        mBeforeStart = beforeStart;

        return this;
    }

    /**
     * Builds from a map with no string involved: the scheme is always prirero, the authority comes
     * from "method" and the params from "params", while the root URI and the query stay null.
     */
    public static PrireRoUri parse(final Map params) {
        try {
            PrireRoUri uri = new PrireRoUri();
            uri.setScheme(PRIRERO_SCHEME);
            uri.setAuthority(CouchTyper.toString(params.get("method")));
            uri.setParams(CouchTyper.toMap(params.get("params")));

            return uri;
        } catch (Exception exc) {
            PrireRoLog.e(TAG, "Caught exception while trying to parse uri", exc);
            return new EmptyPrireRoUri();
        }
    }

    public PrireRoFunction getFunction() {
        return PrireRoFunction.create(this);
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(final Map params) {
        mParams = params;
    }

    public boolean isBeforeStart() {
        return mBeforeStart;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public void setAuthority(final String authority) {
        mAuthority = authority;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(final String scheme) {
        mScheme = scheme;
    }

    public String getQueryParams() {
        return mQueryParams;
    }

    public void setQueryParams(final String queryParams) {
        // Surrounding whitespace is trimmed, and null stays null.
        mQueryParams = (queryParams != null) ? queryParams.trim() : null;
    }

    protected void setRootUri(final Uri rootUri) {
        mRootUri = rootUri;
    }

    public Uri getRootUri() {
        return mRootUri;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("scheme", mScheme)
                .add("authority", mAuthority)
                .add("query", mQueryParams)
                .toString();
    }

    private static class EmptyPrireRoUri extends PrireRoUri {
        @Override
        public PrireRoFunction getFunction() {
            // Double-brace initialisation: an anonymous EmptyFunction subclass whose initializer
            // points the function back at this empty URI.
            return new EmptyFunction() {{
                setUri(EmptyPrireRoUri.this);
            }};
        }
    }
}
