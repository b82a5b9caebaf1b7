/*
 * Gives scripts a context object exposing the environment name, lazily created app, device and
 * event objects, and an HTTP request function. request hands its work to executeAppScriptsWorkers
 * and passes the resulting (error, response) pair to the script callback. asHttpRequest sends the
 * request through RemoteUrlLoader and turns the OkHttp response into a map shaped like a
 * JavaScript request result, with statusCode, headers and body.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AsContext extends JsAwareObject {

    private static final String TAG = "AsContext";

    private static final long serialVersionUID = 4437013584870366943L;
    public final static String environment = "mobileapp";
    /**
     * Each of these is created on the first getter call and then reused for the lifetime of this
     * AsContext.
     */
    private JsObjectAdapter<AsApp> app;
    private JsObjectAdapter<AsDevice> device;
    private JsObjectAdapter<AsEvent> event;

    public AsContext() {
    }


    @VisibleForTesting
    public JsObjectAdapter<? extends JsObjectSelfAdapter> createAsModelClassForTest(String className) throws ClassNotFoundException {
        // Takes a fully qualified class name. The raw Class is passed straight to the JS engine.
        Class modelClass = Class.forName(className);
        return getJsEngine().newObject(modelClass);
    }

    @VisibleForTesting
    public void executeCallBackWithIncomingArg(Object result, @NonNull AsFunction callback){
        // Passes the result as the second callback argument with a null error.
        executeAppScriptsWorkers(() -> toArray(null, result), callback);
    }


    /**
     * use RemoteUrlLoader to perform http request
     *
     * @param aParameters either the URL as a String, or a Map containing "url" and the optional
     *                    "method" (POST, PUT, otherwise GET), "headers", "query" and "body" (Map or String)
     * @param aCallback   callback function called with (error, response) after finishing the request
     * $as.ctx.request('http://_ANY_FULL_URI_', {callback: function(err, response){console.log(response);}});
     */
    public void request(Object aParameters, @NonNull AsFunction aCallback) {
        executeAppScriptsWorkers(() -> {
            String aUrl = null;
            Map aRequestParams = null;

            // A plain String is the URL itself. For a Map, the URL comes from its "url" entry and
            // the map supplies the other options.
            if (aParameters instanceof String) {
                aUrl = CouchTyper.toString(aParameters);
            } else if (aParameters != null) {
                aRequestParams = (Map) aParameters;
            }

            if (aRequestParams != null) {
                aUrl = CouchTyper.toString(aRequestParams.get("url"));
            }
            Map err = null;
            Map response = null;
            // Failures become the first callback argument. An unknown host gives {error_code:
            // 4000, message: "No connection with server"}, and any other exception gives a map
            // holding only its message, which may be null.
            try {
                response = asHttpRequest(aUrl, aRequestParams);
            } catch (UnknownHostException e) {
                PrireRoLog.w(TAG, "UnknownHostException: url: " + aUrl + ", params: " + aRequestParams, e);
                err = new HashMap();
                err.put("error_code", 4000);
                err.put("message", "No connection with server");
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Request failed. Incoming data: url: " + aUrl + ", params: " + aRequestParams, e);
                err = Collections.singletonMap("message", e.getMessage());
            }

            // Exactly one of err and response is non-null here.
            return toArray(err, response);
        }, aCallback);
    }

    @NonNull
    public static Map<String, Object> asHttpRequest(String url, Map params) throws IOException {
        Map<String, Object> responseJsObject = new HashMap<>();

        // Starts empty so that a call without params falls through to GET in the switch below.
        String method = "";
        Map headers = null;
        byte[] body = null;
        Map bodyMap = null;
        Map queryMap = null;

        if (params != null) {
            method = CouchTyper.toString(params.get("method"));
            headers = (Map) params.get("headers");
            queryMap = (Map) params.get("query");
            Object bodyObject = params.get("body");
            if (bodyObject != null) {
                if (bodyObject instanceof Map) {
                    bodyMap = (Map) bodyObject;
                } else if (bodyObject instanceof String) {
                    // String bodies are encoded with the platform default charset.
                    body = ((String) bodyObject).getBytes();
                } else {
                    throw new IllegalArgumentException("Unexpected body, unable to send: " + bodyObject);
                }
            }
        } else {
            // Without params the query map is empty rather than null, so GET goes through
            // get(query) instead of the no-argument get().
            queryMap = new HashMap<>();
        }

        RemoteUrlLoader loader = new RemoteUrlLoader(url, headers);
        Response response;

        // Matching is case-sensitive: "post" or "DELETE" falls through to GET.
        switch (method) {
            case "POST":
                // A String body takes precedence; with no body at all, post receives a null map.
                if (body != null) {
                    response = loader.post(body);
                } else {
                    response = loader.post(bodyMap);
                }
                break;
            case "PUT":
                if (body != null) {
                    response = loader.put(body);
                } else {
                    response = loader.put(bodyMap);
                }
                break;
            default:
                if (queryMap != null) {
                    response = loader.get(UrlUtils.fromJsToStringQueryParams(queryMap));
                } else {
                    response = loader.get();
                }
                break;
        }


        Map<String, Object> headersJsObject = new HashMap<>();
        // With Set-Cookie sent twice it maps to a two-element list, while a single Content-Type
        // maps to a plain string.
        for (String headerName : response.headers().names()) {
            // a header with a single value is passed as that value, otherwise as a list

            if (response.headers().values(headerName).size() == 1) {
                headersJsObject.put(headerName, response.headers().values(headerName).get(0));
            } else {
                headersJsObject.put(headerName, response.headers().values(headerName));
            }
        }

        // Result map should look like javascript request result
        responseJsObject.put("statusCode", response.code());
        responseJsObject.put("headers", headersJsObject);

        // Only successful responses are parsed as JSON. A body of {"a":1} becomes a map, "hello"
        // fails to parse and stays a string, and error responses always keep the raw text.
        if (response.isSuccessful()) {
            // parse the body as JSON, fall back to the raw string
            String bodyString = response.body().string();
            try {
                // Reading into Object.class lets Jackson produce maps, lists, strings, numbers or
                // booleans according to the JSON.
                Object parsedBody = ObjectMapperFactory.getObjectMapper().readValue(bodyString, Object.class);
                responseJsObject.put("body", parsedBody);
            } catch (JsonParseException | JsonMappingException e) {

                responseJsObject.put("body", bodyString);
            }
        } else {
            responseJsObject.put("body", response.body().string());
        }

        return responseJsObject;
    }

    /**
     * Returns the fixed environment name, the same for every instance.
     */
    public String getEnv() {
        return environment;
    }

    public JsObjectAdapter<AsApp> getAsApp() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (app == null) {
            app = getJsEngine().newObject(AsApp.class);
        }
        return app;
    }

    public JsObjectAdapter<AsDevice> getDevice() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(device == null) {
            device = getJsEngine().newObject(AsDevice.class);
        }
        return device;
    }

    public JsObjectAdapter<AsEvent> getEvent() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (event == null) {
            event = getJsEngine().newObject(AsEvent.class);
        }

        return event;
    }
}
