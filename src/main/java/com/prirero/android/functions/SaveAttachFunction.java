/*
 * Reads a JSON document from the URL in the "url" parameter, merges the rendered "body" entries
 * into it, PUTs it back, then uses the returned revision to PUT the file named in "attach" as an
 * attachment. The work runs in a SimpleTask background step. URLs that PrireRoServer reports as
 * local go through a PrireRoDatabase request, and all others go through the application's
 * OkHttpClient. One RenderValues instance holds the status, headers, body and error from the first
 * fetch, so the templates for later body values and event targets can use them. When the task
 * ends, the "on" entries whose event matches "success" or "failure" are parsed into functions and
 * run with the same fragment.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.annimon.stream.Stream;
import com.couchbase.lite.router.URLConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Function configured through its parameter map with the keys "url", "headers", "body", "attach"
 * and "on".
 */
public class SaveAttachFunction extends PrireRoFunction {

    protected static final String TAG = SaveAttachFunction.class.getSimpleName();
    /**
     * Taken once when the class loads and shared by every instance. It supplies the HTTP client
     * and the active event.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Parameters are read and the URL is rendered on the calling thread, then the task is started,
     * so this method returns before any request is made.
     */
    @Override
    public void execute(Fragment frg) {
        // Starts empty, so the URL template is rendered before any response values exist. The task
        // fills it later, and the event callbacks read it.
        RenderValues rv = new RenderValues();
        final Map params = getParameters();
        final String url = MustacheHelper.execute((String) params.get("url"), rv);
        // These are unchecked casts. Null headers, body or "on" are tolerated, but both branches
        // read "attach" without a null check, so it must be present.
        final Map<String, String> headers = (Map<String, String>) params.get("headers");
        final Map<String, String> body = (Map<String, String>) params.get("body");
        final Map<String, String> attach = (Map<String, String>) params.get("attach");
        final List<Map<String, Object>> events = (List<Map<String, Object>>) params.get("on");

        new SimpleTask() {

            @Override
            protected void doInBackground() throws Exception {
                ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

                OkHttpClient httpClient = mApp.getHttpClient();

                // Each rendered header goes both into this map, used by local requests, and into
                // the OkHttp builder, used by remote ones, so both carry the same entries.
                final Map<String, String> headersLocal = new HashMap<>();

                Headers.Builder httpHeadersBuilder = new Headers.Builder();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        String headerKey = MustacheHelper.execute(entry.getKey(), rv);
                        String headerValue = MustacheHelper.execute(entry.getValue(), rv);
                        headersLocal.put(headerKey, headerValue);
                        httpHeadersBuilder.add(headerKey, headerValue);
                    }
                }

                URL jsonUrl = new URL(url);
                PrireRoServer server = new PrireRoServer(jsonUrl);
                // Chooses between the in-process database request and a real HTTP call. Both paths
                // do the same GET, merge, PUT doc and PUT attachment steps.
                if (server.isLocal()) {
                    String dbName = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
                    jsonUrl.getPath().replace(dbName + "/", "");
                    PrireRoDatabase database = server.openDatabase(dbName);
                    // Local GET of the document, with the rendered headers and no request body.
                    URLConnection con = database.getRequestLocal(UrlBuilder.fromUrl(jsonUrl), "GET", null, headersLocal);
                    String responseBody = con.getResponseBody().getJSONString();
                    Map<String, Object> doc;
                    rv.put("status_code", con.getResponseCode());
                    rv.put("localized_status_code", con.getResponseMessage());
                    rv.put("headers", con.getHeaderFields());
                    rv.put("body", responseBody);
                    // Any status from 200 to 399 counts as found. For example, a 404 stores the
                    // body as "error" and leaves doc empty, so the PUT below writes a document
                    // that holds only the body fields.
                    if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
                        doc = mapper.readValue(responseBody, Map.class);
                    } else {
                        rv.put("error", responseBody);
                        doc = new HashMap<String, Object>();
                    }

                    // Rendering happens after rv holds the GET result, so a value template can
                    // refer to status_code, headers or body. A rendered key that already exists
                    // replaces that field of the fetched document.
                    if (body != null) {
                        for (Map.Entry<String, String> entry : body.entrySet()) {
                            doc.put(MustacheHelper.execute(entry.getKey(), rv), MustacheHelper.execute(String.valueOf(entry.getValue()), rv));
                        }
                    }
                    String postBody = mapper.writeValueAsString(doc);

                    con = database.getRequestLocal(UrlBuilder.fromUrl(jsonUrl), "PUT", (new ByteArrayInputStream(postBody.getBytes("UTF-8"))), headersLocal);
                    int responseCode = con.getResponseCode();
                    // A failure here throws, which skips the attachment step and ends in onError.
                    if (responseCode < 200 || responseCode >= 400) {
                        throw new Exception("Failed to PUT doc: " + con.getResponseCode() + ", local url: " + jsonUrl);
                    }
                    Map<String, Object> responseObject = (Map<String, Object>) mapper.readValue(con.getResponseBody().getJson(), Map.class);
                    // The reply's "ok" flag is unboxed and must be true before the revision is
                    // trusted.
                    if(!(Boolean) responseObject.get("ok")) {
                        throw new Exception("Server replied non-ok status");
                    }

                    // The attachment PUT must name the revision just written. For example, url
                    // ".../db/doc1", name "a.jpg" and rev "2-x" give ".../db/doc1/a.jpg?rev=2-x".
                    String rev = (String) responseObject.get("rev");
                    String attachmentUrl = url + "/" + attach.get("name") + "?rev=" + rev;
                    String filepath = attach.get("filepath");

                    // This is added after the document PUT, so only the attachment request carries
                    // this content type.
                    headersLocal.put("Content-Type", "image/jpeg");
                    con = database.getRequestLocal(UrlBuilder.fromUrl(new URL(attachmentUrl)),
                            "PUT",
                            new java.io.FileInputStream(new java.io.File(filepath)),
                            headersLocal);

                    responseCode = con.getResponseCode();
                    if (responseCode < 200 || responseCode >= 400) {
                        throw new Exception("Failed to PUT attachment to remote url: Error code: " + responseCode);
                    }

                } else {
                    // The JSON content type and the auth headers for the active event are added
                    // once and reused for the GET and both PUTs.
                    httpHeadersBuilder.add("Content-Type", "application/json");
                    PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
                    Map<String, String> authHeaders = NetworkHelper.getServerAuthHeaders(url, activeEvent);
                    Stream.of(authHeaders.entrySet()).forEach(e -> httpHeadersBuilder.add(e.getKey(), e.getValue()));
                    Headers httpHeaders = httpHeadersBuilder.build();

                    Request request = new Request.Builder()
                            .url(jsonUrl)
                            .headers(httpHeaders)
                            .get()
                            .build();

                    Response response = httpClient.newCall(request).execute();
                    String responseMessage = response.body().string();
                    int responseCode = response.code();

                    Map<String, Object> doc;
                    Map<String, String> httpHeaderMap = new HashMap<>();
                    // Reduces the headers to one value per name, which OkHttp's header(name) takes
                    // as the last value when a name repeats.
                    Iterator<String> keysIterator = response.headers().names().iterator();
                    while (keysIterator.hasNext()) {
                        String headerKey = keysIterator.next();
                        httpHeaderMap.put(headerKey, response.header(headerKey));
                    }

                    rv.put("status_code", responseCode);
                    rv.put("localized_status_code", response.message());
                    rv.put("headers", httpHeaderMap);
                    rv.put("body", responseMessage);

                    // Same rule as the local branch: any status from 200 to 399 gives a parsed
                    // document, and other codes give an empty one plus rv "error".
                    if (responseCode >= 200 && responseCode < 400) {
                        doc = mapper.readValue(responseMessage, Map.class);
                    } else {
                        rv.put("error", responseMessage);
                        doc = new HashMap<String, Object>();
                    }

                    if (body != null) {
                        for (Map.Entry<String, String> entry : body.entrySet()) {
                            doc.put(MustacheHelper.execute(entry.getKey(), rv), MustacheHelper.execute(entry.getValue(), rv));
                        }
                    }
                    String postBody = mapper.writeValueAsString(doc);

                    // Writes the merged document back to the same URL string that was fetched.
                    request = new Request.Builder()
                            .url(url)
                            .headers(httpHeaders)
                            .put(RequestBody.create(MediaType.parse("application/json"), postBody)).
                                    build();
                    Response createDocResponse = httpClient.newCall(request).execute();

                    responseCode = createDocResponse.code();
                    if (responseCode < 200 || responseCode >= 400) {
                        throw new Exception("Failed to PUT doc: " + responseCode + ", remote url: " + jsonUrl);
                    }

                    // The PUT reply is parsed straight from the response stream to get "ok" and
                    // "rev".
                    Map<String, Object> responseObject = (Map<String, Object>) mapper.readValue(createDocResponse.body().byteStream(), Map.class);
                    if(!(Boolean) responseObject.get("ok")) {
                        throw new Exception("Server replied non-ok status");
                    }

                    String rev = (String) responseObject.get("rev");
                    String attachmentUrl = url + "/" + attach.get("name") + "?rev=" + rev;
                    String filepath = attach.get("filepath");

                    // The file at "filepath" is sent as the request body under the revision from
                    // the document PUT.
                    request = new Request.Builder()
                            .url(attachmentUrl)
                            .headers(httpHeaders)
                            .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(filepath))).
                                    build();
                    Response createAttachDoc = httpClient.newCall(request).execute();
                    responseCode = createAttachDoc.code();
                    if (responseCode < 200 || responseCode >= 400) {
                        throw new Exception("Failed to PUT attachment: " + responseCode + ", remote url: " + attachmentUrl);
                    }
                }
            }

            // Runs every "on" entry whose "event" matches, ignoring case, in list order. The
            // target is rendered with rv first, so it can include the status or the error text.
            protected void executeEvents(String event) {
                if (events == null) {
                    return;
                }
                for (Map<String, Object> e : events) {
                    String eventCondition = (String) e.get("event");
                    if (eventCondition != null && eventCondition.equalsIgnoreCase(event)) {
                        String eventUrl = (String) e.get("target");
                        eventUrl = MustacheHelper.execute(eventUrl, rv);
                        PrireRoUri uri = PrireRoUri.parse(eventUrl);
                        PrireRoFunction fun = uri.getFunction();
                        fun.execute(frg);
                    }
                }
            }

            @Override
            protected void onError(Throwable e) {
                PrireRoLog.w(TAG, "Unable to save attachment", e);
                // Replaces any "error" stored from the GET with the exception message before the
                // failure targets are rendered.
                rv.put("error", e.getMessage());
                executeEvents("failure");
            }

            @Override
            protected void onSuccess() {
                // Runs after all three requests succeed. rv still holds the values from the first
                // GET.
                executeEvents("success");
            }
        }.execute();

    }
}
