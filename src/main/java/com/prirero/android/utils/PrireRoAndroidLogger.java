/*
 * Each Logger method passes its tag, message and throwable unchanged to the PrireRoLog method of
 * the same level. Nothing appears unless PrireRoLog currently has a Timber tree planted, so
 * Couchbase Lite output follows the app-log switch.
 */
package com.prirero.android.utils;

import com.couchbase.lite.util.Logger;

/**
 * Routes Couchbase Lite log calls into PrireRoLog so they share the same Timber trees and tags.
 */
public class PrireRoAndroidLogger implements Logger {

    /**
     * Announces the redirection at verbose level under the tag "Cbl logs". Like any other call, it
     * is only visible when app logs are on.
     */
    public PrireRoAndroidLogger() {
        PrireRoLog.v("Cbl logs", "Cbl logs was redirected to PrireRoLog");
    }

    @Override
    public void d(String tag, String msg) {
        PrireRoLog.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        PrireRoLog.d(tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        PrireRoLog.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        PrireRoLog.e(tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        PrireRoLog.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        PrireRoLog.i(tag, msg, tr);
    }

    @Override
    public void v(String tag, String msg) {
        PrireRoLog.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        PrireRoLog.v(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        PrireRoLog.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        PrireRoLog.w(tag, msg, tr);
    }

    /**
     * The message-less warning overload forwards only the throwable to the matching PrireRoLog.w.
     */
    @Override
    public void w(String tag, Throwable tr) {
        PrireRoLog.w(tag, tr);
    }

}
