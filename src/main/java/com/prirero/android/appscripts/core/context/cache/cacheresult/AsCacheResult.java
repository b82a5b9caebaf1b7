package com.prirero.android.appscripts.core.context.cache.cacheresult;

import androidx.annotation.Nullable;

import com.prirero.android.appscripts.core.context.JsObject;
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter;

/**
 * Script-facing view of one cached value; callers probe isNull/isObject/isString before reading it
 * as an object or a string.
 */
public interface AsCacheResult extends JsObject, JsObjectSelfAdapter {

    /**
     * @deprecated File system access is not supported.
     *
     * Always returns null.
     */
    @Deprecated
    @Nullable
    Void binary() throws IllegalArgumentException;

    /**
     * @deprecated File system access is not supported.
     *
     * Always returns null.
     */
    @Deprecated
    @Nullable
    Void file();

    /**
     * The is* checks are separate from the getters so a script can test a value before calling a
     * getter that may throw.
     */
    boolean isNull();
    boolean isObject();
    boolean isString();

    /**
     * @return can return non null only if isObject() returns true
     */
    @Nullable
    Object object() throws IllegalArgumentException;

    /**
     * @return can return non null only if isString() returns true.
     */
    @Nullable String string() throws IllegalArgumentException;

    /**
     * @deprecated File system access is not supported.
     *
     * Always returns null.
     */
    @Deprecated
    @Nullable
    String uri();
}
