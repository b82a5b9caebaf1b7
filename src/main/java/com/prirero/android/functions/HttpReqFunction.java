/*
 * Runs an HTTP PUT or POST described by this function's parameters on a background task, then
 * fires the configured navigation events. execute reads url, headers, method, body and the "on"
 * event list from getParameters, builds a UrlLoader and hands the request to an anonymous
 * SimpleTask. doInBackground signals failure by throwing for an unsupported method or a status
 * outside 200–399. onError runs the Fail events and onSuccess runs the Success events.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class HttpReqFunction extends PrireRoFunction {

    protected static final String TAG = HttpReqFunction.class.getSimpleName();

    @Override
    public void execute(Fragment currentFragment) {

        Map<String, Object> params = getParameters();
        // Jackson converts the raw "on" value into typed NavEvents once, before the task starts,
        // so both callbacks share the same list.
        final List<NavEvent> navEvents = ObjectMapperFactory.getObjectMapper().convertValue(params.get("on"),
                new TypeReference<List<NavEvent>>() {
                });
        final String body = (String) params.get("body");
        final Map<String, String> headers = (Map<String, String>) params.get("headers");
        final UrlLoader urlLoader = new UrlLoader((String) params.get("url"), headers);
        final String method = (String) params.get("method");

        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                int code;
                if ("PUT".equalsIgnoreCase(method)) {
                    // a body starting with '@' names a file to upload
                    if (body.charAt(0) == '@') {
                        File file = new File(body.substring(1));
                        code = urlLoader.put(file);
                    } else {
                        // getBytes() here uses the platform default charset, whereas the POST
                        // branch encodes explicitly as UTF-8.
                        byte[] postBytes = body.getBytes();
                        code = urlLoader.put(postBytes);
                    }
                } else if ("POST".equalsIgnoreCase(method)) {
                    if (body != null) {
                        // A POST with no "body" parameter falls through to the argument-less post
                        // call.
                        code = urlLoader.post(body.getBytes("UTF-8"));
                    } else {
                        code = urlLoader.post();
                    }
                } else {
                    // The raw parameter is used so the message shows the method exactly as given,
                    // including a null.
                    final String msg = "Unimplemented httpreq op: " + params.get("method");
                    PrireRoLog.e(HttpReqFunction.TAG, msg);
                    throw new IllegalArgumentException(msg);
                }

                // Codes from 200 up to 399 count as success, so 204 or 302 pass while 199, 404 or
                // 500 throw.
                if (code < 200 || code >= 400) {
                    throw new IOException("Request failed with code " + code);
                }
            }

            @Override
            protected void onError(Throwable error) {
                PrireRoLog.e(HttpReqFunction.TAG, "Failed with error", error);
                NavEventsUtils.runEvents(navEvents, NavEvent.NavEventType.Fail, new RenderValues());
            }

            @Override
            protected void onSuccess() {
                NavEventsUtils.runEvents(navEvents, NavEvent.NavEventType.Success, new RenderValues());
            }
        }.execute();
    }
}
