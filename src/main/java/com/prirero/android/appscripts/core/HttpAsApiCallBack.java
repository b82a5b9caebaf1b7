/*
 * Handles HTTP calls routed to the v1 app-scripts API and runs the chosen script synchronously on
 * the current AsExecutor. It first checks that an event is active and that the event id in the
 * path matches it. Without a function name, the request body is the script source and parameters
 * come from the URL query. With a function name, the source is loaded from AppScripts, and
 * parameters come from the query on GET or from the JSON body's params key otherwise. Errors
 * reported by the script map to status 422, other execution failures to 500.
 */
package com.prirero.android.appscripts.core;

import com.couchbase.lite.router.jsapi.Router;
import com.couchbase.lite.router.URLConnection;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpAsApiCallBack implements Router.HttpJsApiCallBack {

    static private String getAsString(InputStream stream) throws IOException {
        return CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
    }

    // Expected route: _api/v1/<segment>/<eventId>/appscripts[/<functionName>][?query]
    // Without a function name the script source is taken from the request body
    @Override public Object performApiCall(String uri, boolean isGetHttpMethod, URLConnection connection) throws Router.HttpJsApiCallBack.ApiCallException {
        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();

        if (activeEvent == null) {
            throw new Router.HttpJsApiCallBack.ApiCallException("No event active found", 500);
        }

        // Only the text after the first _api/ is parsed, and a URI without _api/ fails here.
        if (uri.split("_api/").length < 2) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Unable to find api version", -1);
        }

        // Example: _api/v1/events/E1/appscripts/foo?x=1 gives [v1, events, E1, appscripts,
        // foo?x=1]; index 1 is never checked.
        String[] uriFragment = uri.split("_api/")[1].split("/");

        String apiVersion = uriFragment[0];

        if (!"v1".equals(apiVersion)) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Unsupported _api version: " + apiVersion, -1);
        }

        if (uriFragment.length < 3) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Event id has to be provided", -1);
        }

        String eventIdRequest = uriFragment[2];
        String activeEventId = activeEvent.getEventId();

        // The request must target the currently active event, and the comparison is exact and
        // case-sensitive.
        if (!activeEventId.equals(eventIdRequest)) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Requested event is not active", -1);
        }

        if (uriFragment.length < 4) {
            throw new Router.HttpJsApiCallBack.ApiCallException("action has to be provided (appscripts?)", -1);
        }

        String action = uriFragment[3];

        // query parameters are on function name only
        if (action.contains("?")) {
            // With no function name the query stays attached to the action, e.g. appscripts?x=1,
            // so it is cut off before the comparison.
            action = action.split("\\?")[0];
        }

        if (!"appscripts".equals(action)) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Unknown action", -1);
        }

        String jsonBodyStr = "";
        Map<String, Object> queryParams = new HashMap<>();
        InputStream jsonBodyInputStream = connection.getRequestInputStream();
        URL url = connection.getURL();

        // A trailing slash after appscripts still gives four fragments, because String.split drops
        // trailing empty strings.
        if (uriFragment.length == 4) {
            try {
                jsonBodyStr = getAsString(jsonBodyInputStream);
                queryParams = UrlUtils.getQueryParams(url);
            } catch (IOException | URISyntaxException e) {
                // Read or parse failures are only logged, and the script then runs with an empty
                // body or empty parameters.
                e.printStackTrace();
            }
        } else {
            // Example: .../appscripts/foo/?x=1 yields foo/, which becomes foo once the trailing
            // slash is removed.
            String functionName = uri.split("appscripts/")[1].split("\\?")[0];

            if (functionName.endsWith("/")) {
                functionName = functionName.substring(0, functionName.length() - 1);
            }

            try {
                jsonBodyStr = AppScripts.INSTANCE.getJsSourceCode(functionName);
            } catch (IOException e) {
                throw new Router.HttpJsApiCallBack.ApiCallException("Unable to obtain source of JS function : " + e.getMessage(), -1);
            }

            // GET with expected query parameters
            if (isGetHttpMethod) {
                try {
                    queryParams = UrlUtils.getQueryParams(url);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // POST request with json in "params" key
            else {
                try {
                    // Any exception here, including one from parsing the body, is logged and
                    // leaves the parameters empty.
                    Map jsonMap = CouchTyper.toMap(ObjectMapperFactory.getObjectMapper().readValue(jsonBodyInputStream, Map.class));
                    queryParams = CouchTyper.toMap(jsonMap.get("params"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            return AsExecutors.getAsExecutor().runScriptSynchronously(jsonBodyStr, queryParams, uri);
        } catch(ErrorResultException e) {
            // ErrorResultException carries an error value reported by the script itself, so it is
            // returned as 422 rather than 500.
            throw new Router.HttpJsApiCallBack.ApiCallErrorResultException(e, 422);
        } catch (Throwable e) {
            throw new Router.HttpJsApiCallBack.ApiCallException("Unable to perform _api/ call", e, 500);
        }
    }
}
