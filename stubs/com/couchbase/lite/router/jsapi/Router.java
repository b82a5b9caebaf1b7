// A stand-in for the "_api" hook that a patched Couchbase Lite build had on its Router, which no
// registry serves: Couchbase Lite 1.4.1's com.couchbase.lite.router.Router has no HttpJsApiCallBack.
// This Router is 1.4.1's Router plus that hook: a request whose first path segment is "_api" goes to
// the registered callback, every other request to 1.4.1's own routing.
package com.couchbase.lite.router.jsapi;

import com.couchbase.lite.Manager;
import com.couchbase.lite.router.RouterCallbackBlock;
import com.couchbase.lite.router.RouterResponses;
import com.couchbase.lite.router.URLConnection;
import com.couchbase.lite.util.Log;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Router extends com.couchbase.lite.router.Router {

    /** The first path segment that marks a request for the callback. */
    public static final String API_SEGMENT = "_api";

    private static volatile HttpJsApiCallBack httpJsApiCallBack;

    private final URLConnection connection;
    private RouterCallbackBlock callbackBlock;

    public Router(Manager manager, URLConnection connection) {
        super(manager, connection);
        this.connection = connection;
    }

    /** Sets the callback that answers "_api" requests; null leaves them unanswered (404). */
    public static void setHttpJsApiCallBack(HttpJsApiCallBack callBack) {
        httpJsApiCallBack = callBack;
    }

    public static HttpJsApiCallBack getHttpJsApiCallBack() {
        return httpJsApiCallBack;
    }

    @Override
    public void setCallbackBlock(RouterCallbackBlock callbackBlock) {
        super.setCallbackBlock(callbackBlock);
        this.callbackBlock = callbackBlock;
    }

    @Override
    public void start() {
        if (!isApiRequest(connection.getURL())) {
            super.start();
            return;
        }

        final String method = connection.getRequestMethod();
        final boolean isGet = "GET".equals(method) || "HEAD".equals(method);
        final HttpJsApiCallBack callBack = httpJsApiCallBack;

        if (callBack == null) {
            respondWithError(404, "No handler for " + API_SEGMENT + " requests");
        } else {
            try {
                final Object result = callBack.performApiCall(connection.getURL().getFile(), isGet, connection);
                RouterResponses.respondWithJson(connection, 200, toJson(result));
            } catch (HttpJsApiCallBack.ApiCallErrorResultException e) {
                respondWithError(e.getHttpStatus(), e.getJsErrorResult());
            } catch (HttpJsApiCallBack.ApiCallException e) {
                if (e.getCause() != null) {
                    Log.w(TAG, "_api call failed: " + e.getMessage(), e.getCause());
                } else {
                    Log.w(TAG, "_api call failed: " + e.getMessage());
                }
                respondWithError(e.getHttpStatus(), e.getMessage());
            } catch (RuntimeException e) {
                Log.e(TAG, "_api call failed", e);
                respondWithError(500, String.valueOf(e.getMessage()));
            }
        }

        if (callbackBlock != null) {
            callbackBlock.onResponseReady();
        }
    }

    private static boolean isApiRequest(URL url) {
        final String path = url.getPath();
        if (path == null) {
            return false;
        }
        final String trimmed = path.startsWith("/") ? path.substring(1) : path;
        return trimmed.equals(API_SEGMENT) || trimmed.startsWith(API_SEGMENT + "/");
    }

    /** The error body has the shape of 1.4.1's own errors: {"status": code, "error": value}. */
    private void respondWithError(int status, Object error) {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("error", error);
        RouterResponses.respondWithJson(connection, status, toJson(body));
    }

    private static byte[] toJson(Object value) {
        try {
            return Manager.getObjectMapper().writeValueAsBytes(value);
        } catch (Exception e) {
            // A value Jackson cannot walk is answered with its text, so the caller still gets JSON.
            Log.w(TAG, "Unable to serialise _api result, sending its text", e);
            try {
                return Manager.getObjectMapper().writeValueAsBytes(String.valueOf(value));
            } catch (Exception impossible) {
                return "null".getBytes();
            }
        }
    }

    /**
     * Answers the "_api" requests a router receives.
     */
    public interface HttpJsApiCallBack {

        /**
         * @param uri             the request's path and query, e.g. "/_api/v1/eid/e1/appscripts/f?x=1"
         * @param isGetHttpMethod true for GET (and HEAD), false for a request with a body
         * @param connection      the connection, for the request body and the full URL
         * @return the result, sent back as JSON with status 200
         * @throws ApiCallException to answer with an error status instead
         */
        Object performApiCall(String uri, boolean isGetHttpMethod, URLConnection connection) throws ApiCallException;

        /**
         * An error that carries the value a script reported as its error; that value is sent back
         * as the "error" of the response.
         */
        interface JsErrorResultProvider {
            Object getJsErrorResult();
        }

        /**
         * A failed "_api" call. The code is the HTTP status to answer with; a code that is no
         * error status (such as -1, "none given") is answered as 400 Bad Request.
         */
        class ApiCallException extends Exception {
            private final int code;

            public ApiCallException(String message, int code) {
                super(message);
                this.code = code;
            }

            public ApiCallException(String message, Throwable cause, int code) {
                super(message, cause);
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            public int getHttpStatus() {
                return code >= 400 && code < 600 ? code : 400;
            }
        }

        /**
         * A call whose script ended with an error result.
         */
        class ApiCallErrorResultException extends ApiCallException {
            private final JsErrorResultProvider errorResultProvider;

            public ApiCallErrorResultException(JsErrorResultProvider errorResultProvider, int code) {
                super(errorResultProvider instanceof Throwable
                                ? ((Throwable) errorResultProvider).getMessage()
                                : "Script returned an error",
                        errorResultProvider instanceof Throwable ? (Throwable) errorResultProvider : null,
                        code);
                this.errorResultProvider = errorResultProvider;
            }

            public Object getJsErrorResult() {
                return errorResultProvider.getJsErrorResult();
            }
        }
    }
}
