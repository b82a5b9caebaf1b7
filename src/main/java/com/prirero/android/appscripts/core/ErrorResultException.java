/*
 * Carries an error value returned by a JavaScript function as a Java runtime exception. It exposes
 * the raw value through the router's JS error result provider, and its message holds the value
 * rendered as JSON by RhinoUtils.
 */
package com.prirero.android.appscripts.core;

import com.couchbase.lite.router.jsapi.Router;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class ErrorResultException extends RuntimeException implements Router.HttpJsApiCallBack.JsErrorResultProvider {

    private final Object jsErrorObj;

    public ErrorResultException(Object jsErrorObj) {
        super("AppScripts function has returned an error: "+ RhinoUtils.toJson(jsErrorObj, true));
        this.jsErrorObj = jsErrorObj;
    }

    @Override
    public Object getJsErrorResult() {
        return jsErrorObj;
    }

    public static void handleCase(Throwable throwable, OnErrorMessage onErrorMessage) {
        // onErrorMessage is called only when the throwable is this type and its error value is a
        // String. Any other throwable or value is ignored.
        if(throwable instanceof ErrorResultException) {
            ErrorResultException ex = (ErrorResultException) throwable;
            if(ex.getJsErrorResult() instanceof String) {
                onErrorMessage.onErrorMessage(String.valueOf(ex.getJsErrorResult()));
            }
        }
    }

    public interface OnErrorMessage {
        void onErrorMessage(String message);
    }
}
