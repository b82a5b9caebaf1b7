/*
 * Wraps one URL with a fixed header set and sends blocking or enqueued OkHttp requests to it: GET,
 * HEAD, DELETE, and POST or PUT with a JSON, byte or file body. The headers are the caller's own,
 * or JSON Accept and Content-Type defaults when none are given, with server auth headers for the
 * URL and event layered on top. Requests use either the application's shared client or, for
 * indefinite timeouts, a client without timeouts. Blocking calls return a Response for the caller
 * to close, and the stream and typed-get helpers turn a non-success status into an HttpException.
 */
package com.prirero.android.api;

import androidx.annotation.UiThread;

import com.annimon.stream.Stream;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteUrlLoader {

    protected final PrireRoApplication prireRoApplication;
    protected final String url;
    protected final Headers headers;
    /**
     * Every byte and object body uses this type, while file bodies use the database/couchdb media
     * type instead.
     */
    protected final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private final boolean indefiniteTimeout;

    public RemoteUrlLoader(String url) {
        this(url, null);
    }

    public RemoteUrlLoader(String url, Map<String, String> requestHeaders) {
        this(url, requestHeaders, false);
    }

    public RemoteUrlLoader(String url, Map<String, String> requestHeaders, boolean indefiniteTimeout) {
        // Without an explicit event, the auth headers are computed for the application's active
        // event at construction time.
        this(url, PrireRoApplication.getInstance().getActiveEvent(), requestHeaders, indefiniteTimeout);
    }

    public RemoteUrlLoader(String url, PrireRoEvent event, Map<String, String> requestHeaders, boolean indefiniteTimeout) {
        this.prireRoApplication = PrireRoApplication.getInstance();
        this.url = url;
        this.indefiniteTimeout = indefiniteTimeout;

        Headers.Builder builder = new Headers.Builder();

        // Caller headers replace the defaults entirely, so a caller that passes any headers gets
        // no Accept or Content-Type unless it supplies them.
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }

        } else {
            builder.add("Accept", "application/json");
            builder.add("Content-Type", "application/json");
        }

        // This uses set, not add, so an auth header replaces any caller header of the same name
        // and the auth value wins.
        Stream.of(NetworkHelper.getServerAuthHeaders(url, event).entrySet())
              .forEach(e -> builder.set(e.getKey(), e.getValue()));

        // The built Headers are fixed here and reused by every request this loader sends.
        headers = builder.build();
    }

    public Response delete() throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .headers(headers)
                .build();
        // This blocks the calling thread, so it must not run on Android's main thread, and the
        // caller must close the returned Response.
        return getHttpClient().newCall(request).execute();
    }

    public Response get(Map<String, String> params) throws IOException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, params))
                .get()
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public void getEnqueued(Map<String, String> params, Callback callback)
            throws MalformedURLException, CharacterCodingException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, params))
                .get()
                .headers(headers)
                .build();
        // The request runs on OkHttp's dispatcher. The callback, not the caller, receives the
        // response or failure and must close the response.
        getHttpClient().newCall(request).enqueue(callback);
    }

    protected OkHttpClient getHttpClient() {
        // When indefiniteTimeout is set, each request takes its client from
        // NetworkHelper.newOkHttpClientNoTimeout. Otherwise all requests share the application's
        // client and its timeouts.
        return indefiniteTimeout ? NetworkHelper.newOkHttpClientNoTimeout() : prireRoApplication.getHttpClient();
    }

    public RemoteBufferedInputStream getInputStream(Map<String, String> params)
            throws IOException {
        Response httpResponse = get(params);

        // Any status outside 200 to 299 becomes an HttpException carrying the code and message; on
        // success the returned stream reads the response body.
        if (!httpResponse.isSuccessful()) {
            throw new UrlLoader.HttpException(httpResponse.code(), httpResponse.message());
        } else {
            return RemoteBufferedInputStream.fromResponse(httpResponse);
        }
    }

    public RemoteBufferedInputStream getInputStream()
            throws UrlLoader.HttpException, IOException {
        return getInputStream(null);
    }

    public Response head(Map<String, String> params) throws IOException {
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, params))
                .head()
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    public Response head() throws IOException {
        return head(null);
    }

    public Response post(File file) throws IOException {
        // File uploads use the database/couchdb media type rather than JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("database/couchdb"), file);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    public void postEnqueued(Map<String, String> params, RequestBody requestBody, Callback callback)
            throws MalformedURLException, CharacterCodingException {
        // OkHttp's post needs a body, so a null body is replaced by a multipart form with a single
        // empty field.
        if (requestBody == null) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("", "")
                    .build();
        }
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, params))
                .post(requestBody)
                .headers(headers)
                .build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    public Response postWithQueryParams(Object object, Map<String, String> params) throws IOException {
        // The object is serialized to JSON with the shared ObjectMapper. For example, a map with
        // key "a" and value 1 is sent as {"a":1}.
        byte[] serialized = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(object);
        RequestBody requestBody = RequestBody.create(jsonMediaType, serialized);
        Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, params))
                .post(requestBody)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public Response post() throws IOException {
        // Sends an empty JSON object, {}, as the body.
        return post(new HashMap<>());
    }

    public Response post(Object object) throws IOException {
        byte[] serializedDocs = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(object);
        return post(serializedDocs);
    }

    public Response post(ByteArrayOutputStream outputStream) throws IOException {
        return post(outputStream.toByteArray());
    }

    public Response put(File file) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("database/couchdb"), file);
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    public Response put(byte[] serialized) throws IOException {
        RequestBody requestBody = RequestBody.create(jsonMediaType, serialized);
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .headers(headers)
                .build();

        return getHttpClient().newCall(request).execute();
    }

    public Response put(Object object) throws IOException {
        return put(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(object));
    }

    public Response put(ByteArrayOutputStream outputStream) throws IOException {
        return put(outputStream.toByteArray());
    }

    public Response post(byte[] serialized) throws IOException {
        RequestBody requestBody = RequestBody.create(jsonMediaType, serialized);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public <T> T get(Class<T> clazz) throws IOException {
        // Deserializes the body as JSON into clazz. A non-success status throws HttpException
        // before any parsing.
        return ObjectMapperFactory.getObjectMapper().readValue(getInputStream(), clazz);
    }

    public Response get() throws IOException {
        // The typed local variable selects get(Map) over get(Class), because a bare null literal
        // would match both overloads and fail to compile.
        Map<String, String> params = null;
        return get(params);
    }

    @UiThread
    public void showBackEndErrorDialog(int httpErrorCode) {
        // Maps a backend status code to a dialog id and message key. 412 and 405 share the
        // manifest-incompatibility message, and 400 and 401 show the invalid-code message with
        // different ids. 500, 502 and 504 ask for activation assistance, each with its own id, and
        // any other code falls to the default id.
        switch (httpErrorCode) {
            case 412:
                ErrorUiNotifier.showDialog(1151, "instantiation.manifest_incompatibility");
                break;
            case 400:
                ErrorUiNotifier.showDialog(1150, "instantiation.invalid_activation_code");
                break;
            case 500:
                ErrorUiNotifier.showDialog(1158, "instantiation.activation_assistance");
                break;
            case 504:
                ErrorUiNotifier.showDialog(1156, "instantiation.activation_assistance");
                break;
            case 405:
                ErrorUiNotifier.showDialog(1151, "instantiation.manifest_incompatibility");
                break;
            case 401:
                ErrorUiNotifier.showDialog(1152, "instantiation.invalid_activation_code");
                break;
            case 502:
                ErrorUiNotifier.showDialog(1157, "instantiation.activation_assistance");
                break;
            default:
                ErrorUiNotifier.showDialog(1154, "instantiation.activation_assistance");
                break;
        }
    }
}
