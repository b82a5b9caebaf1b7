package com.prirero.android.helpers;

import com.google.common.base.Strings;

/**
 * String helpers that treat null as a valid input instead of throwing.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static final String EMPTY = "";

    /**
     * <p>Checks if CharSequence contains a search CharSequence (case-sensitive),
     * handling {@code null}.
     *
     * <p>A {@code null} CharSequence will return {@code false}.</p>
     * <pre>
     * StringUtils.contains(null, *) = false
     * StringUtils.contains(*, null) = false
     * StringUtils.contains("", "") = true
     * StringUtils.contains("abc", "") = true
     * StringUtils.contains("abc", "a") = true
     * StringUtils.contains("abc", "z") = false
     * StringUtils.contains("abc", "A") = false
     * StringUtils.contains("abc", "Z") = false
     * </pre>
     *
     * @param str  the CharSequence to check, may be null
     * @param searchStr  the CharSequence to find, may be null or empty
     * @return {@code true} if the CharSequence contains the search term,
     *  or false if not or {@code null} string input
     */
    public static boolean contains(CharSequence str, CharSequence searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        // Converts to String so contains works for any CharSequence type; an empty search term
        // always matches.
        return str.toString().contains(searchStr);
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    public static boolean isBlank(String str) {
        return Strings.nullToEmpty(str).trim().isEmpty();
    }

}
