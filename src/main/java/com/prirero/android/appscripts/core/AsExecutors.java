/*
 * Static accessors; both methods return the same AsExecutor held by the JsEngine singleton
 * instance.
 */
package com.prirero.android.appscripts.core;

public final class AsExecutors {

public static AsExecutor getAsExecutor() {
        return JsEngine.getInstance().getAsExecutor();
    }

    public static AsExecutor getInstance() {
        return JsEngine.getInstance().getAsExecutor();
    }
}
