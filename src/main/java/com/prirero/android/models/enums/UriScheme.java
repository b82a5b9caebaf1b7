package com.prirero.android.models.enums;

import android.net.Uri;

import java.util.Locale;

/**
 * The schemes the app loads content from, with the port a scheme uses when an URI names none.
 */
public enum UriScheme {

    HTTP("http", 80),
    HTTPS("https", 443),
    FILE("file", -1),
    UNDEFINED("", -1);

    private final String scheme;
    private final int defaultPort;

    UriScheme(String scheme, int defaultPort) {
        this.scheme = scheme;
        this.defaultPort = defaultPort;
    }

    /**
     * The port of the scheme when none is given, -1 for schemes without ports.
     */
    public int getDefaultPort() {
        return defaultPort;
    }

    /**
     * Case-insensitive; null or an unknown scheme gives UNDEFINED.
     */
    public static UriScheme fromSchemeString(String scheme) {
        if (scheme == null || scheme.isEmpty()) {
            return UNDEFINED;
        }
        // Locale.ENGLISH keeps lower-casing the same whatever the device locale, so "HTTPS" gives
        // "https".
        String lower = scheme.toLowerCase(Locale.ENGLISH);
        for (UriScheme value : values()) {
            // UNDEFINED is skipped, so it is returned only as the fallback.
            if (value != UNDEFINED && value.scheme.equals(lower)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    /**
     * The scheme of the URI; an absolute path without scheme counts as FILE, null or anything
     * else unknown as UNDEFINED.
     */
    public static UriScheme fromUriString(String uri) {
        if (uri == null) {
            return UNDEFINED;
        }
        // Trims first, so leading spaces hide neither the scheme nor the leading slash.
        String trimmed = uri.trim();
        String scheme = Uri.parse(trimmed).getScheme();
        if (scheme == null) {
            // Without a scheme, "/sdcard/a.pdf" counts as FILE and a relative "a.pdf" as
            // UNDEFINED.
            return trimmed.startsWith("/") ? FILE : UNDEFINED;
        }
        return fromSchemeString(scheme);
    }
}
