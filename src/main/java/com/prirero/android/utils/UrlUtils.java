package com.prirero.android.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.palominolabs.http.url.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * URL and query string helpers.
 */
public final class UrlUtils {

    private static final String UTF_8 = "UTF-8";

    private UrlUtils() {
    }

    /**
     * The url with the params appended to its query (keeping a query it already has); the url
     * as it is when there are no params.
     */
    public static String buildQueryParams(@NonNull String url, @Nullable Map<String, String> params)
            throws MalformedURLException, CharacterCodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Throws MalformedURLException for a url without a protocol, such as a bare path.
        UrlBuilder builder = UrlBuilder.fromUrl(new URL(url));
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.queryParam(param.getKey(), param.getValue());
        }
        return builder.toUrlString();
    }

    /**
     * The query of the url as a map; a key given more than once keeps its last value, a key
     * without value maps to an empty string.
     */
    @NonNull
    public static Map<String, Object> getQueryParams(@NonNull URL url) throws URISyntaxException {
        Map<String, Object> result = new LinkedHashMap<>();
        // Uses the raw query so that an encoded "&" or "=" inside a value does not split it; each
        // piece is decoded only after splitting.
        String query = url.toURI().getRawQuery();
        if (query == null || query.isEmpty()) {
            return result;
        }
        // Empty pieces, as in "a=1&&b=2", are skipped.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Splits at the first "=" only, so "a=b=c" gives key "a" and value "b=c".
            int idx = pair.indexOf('=');
            String key = idx >= 0 ? pair.substring(0, idx) : pair;
            String value = idx >= 0 ? pair.substring(idx + 1) : "";
            // URLDecoder turns "+" into a space and throws IllegalArgumentException on a broken
            // "%" escape. A repeated key keeps its first position but takes its last value.
            result.put(decode(key), decode(value));
        }
        return result;
    }

    /**
     * Turns the values of a map coming from app scripts into query parameter strings: integral
     * numbers lose the ".0" JavaScript gives them, objects and arrays become JSON, null values
     * are dropped. A null map gives an empty one.
     */
    @NonNull
    public static Map<String, String> fromJsToStringQueryParams(@Nullable Map<String, Object> params) {
        Map<String, String> result = new LinkedHashMap<>();
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are left out, so the key goes missing instead of becoming "null".
            if (param.getValue() != null) {
                result.put(param.getKey(), toParamString(param.getValue()));
            }
        }
        return result;
    }

    /**
     * The map as an url-encoded query string (without "?"), values converted as in
     * {@link #fromJsToStringQueryParams(Map)}.
     */
    @NonNull
    public static String mapToQueryParams(@Nullable Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : fromJsToStringQueryParams(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // URLEncoder writes spaces as "+"; they become %20 here. A literal "+" is already %2B,
            // so "a b+c" gives "a%20b%2Bc".
            builder.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return builder.toString();
    }

    /**
     * A copy of database query params with numbers that hold whole values (as scripts and
     * templates give them, e.g. 10.0) turned into longs, at every depth, so that "limit" or
     * "skip" reach the database as integers.
     */
    @NonNull
    public static Map<String, Object> getCleanDbParams(@NonNull Map<String, Object> params) {
        // Returns a new map and leaves the input unchanged; null values are kept.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            result.put(param.getKey(), cleanValue(param.getValue()));
        }
        return result;
    }

    @Nullable
    public static String removeTrailingSlash(@Nullable String url) {
        if (url == null) {
            return null;
        }
        String result = url;
        // Removes every trailing slash: "a//" gives "a", and "/" gives "".
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Nullable
    public static String removeLeadingSlash(@Nullable String path) {
        if (path == null) {
            return null;
        }
        String result = path;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object cleanValue(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // 10.0 becomes 10L, while 10.5 and NaN stay as they are. The limit is compared as a
            // double (2^63), so larger whole values stay doubles.
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
                return (long) d;
            }
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Keys become strings; two keys with the same text collide, and the later one
                // wins.
                result.put(String.valueOf(entry.getKey()), cleanValue(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            // Any collection, a set included, comes back as a list.
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<Object>) value) {
                result.add(cleanValue(item));
            }
            return result;
        }
        return value;
    }

    private static String toParamString(Object value) {
        Object clean = cleanValue(value);
        if (clean instanceof String) {
            return (String) clean;
        }
        // Object arrays are written as JSON without the number cleanup that lists get, so 10.0
        // inside an array stays 10.0.
        if (clean instanceof Map || clean instanceof Collection || clean instanceof Object[]) {
            try {
                return ObjectMapperFactory.getObjectMapper().writeValueAsString(clean);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException("Unable to write query parameter as JSON", e);
            }
        }
        // Other values keep their plain text form: 10.0, already cleaned to 10L, gives "10", and
        // true gives "true".
        return String.valueOf(clean);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, UTF_8).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
