package com.prirero.android.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * A class to handle very simple loading of URLs, see {@link RemoteUrlLoader} for more complicated
 * HTTP/HTTPS requests
 */
public class UrlLoader {

    /**
     * Each request is sent to the on-device database when the URL host is local, otherwise through
     * RemoteUrlLoader.
     */
    protected final String mUrl;
    protected final Map<String, String> mHeaders;

    /**
     * @param url - The URL to load
     */
    public UrlLoader(final String url) {
        mUrl = url;
        // No extra headers; a null map is passed on to both local and remote calls.
        mHeaders = null;
    }

    /**
     * @param url     - The URL to load
     * @param headers - Any additional HTTP headers to add to the request
     */
    public UrlLoader(final String url, final Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    private PrireRoDatabase getDeviceDatabase() {
        // Local requests need an active event; with none, this throws a NullPointerException.
        return PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
    }

    private final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Get the value at the url and parse it into an InputStream
     *
     * @param params key/value pairs that will be propogated to the request
     * @return InputStream of the response at the URL
     * @throws IOException if there were issues (remote exception, connection loss, etc) anywhere
     *                     upstream
     */
    public InputStream getInputStream(final Map<String, String> params) throws HttpException, IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            // Params are added to the URL before the local call, while the remote path gets them
            // separately.
            String url = UrlUtils.buildQueryParams(mUrl, params);

            // Local GETs send no headers, unlike the HEAD, POST and PUT paths.
            return getDeviceDatabase().getStream(UrlBuilder.fromUrl(new URL(url)), "GET", null, null);
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).getInputStream(params);
        }
    }

    /**
     * Get the value at the url and parse it into an T
     *
     * @return a deserialized Object with the type T
     * @throws IOException if there were issues (remote exception, connection loss, etc) anywhere
     *                     upstream with the connection, encoding, or reading
     */
    public <T> T get(final Class<T> type) throws IOException {
        // Sends no params; the whole response is read as JSON into the given type.
        return mMapper.readValue(getInputStream(), type);
    }

    /**
     * Get the value at the url and parse it into an T
     * <p>
     * For Java Generics :)
     *
     * @return a deserialized Object with type T
     * @throws IOException if there were issues (remote exception, connection loss, etc) anywhere
     *                     upstream with the connection, encoding, or reading
     */
    public <T> T get(final TypeReference<T> type) throws IOException {
        return mMapper.readValue(getInputStream(), type);
    }

    /**
     * Get the value at the url and parse it into an T
     * <p>
     * Allows specifying request parameters
     *
     * @param params {@link Map<String, String>} of parameters to fill the query with
     * @return a deserialized Object with type T
     * @throws IOException if there were issues (remote exception, connection loss, etc) anywhere
     *                     upstream with the connection, encoding, or reading
     */
    @SuppressWarnings("unused")
    public <T> T get(final Map<String, String> params, final Class<T> type) throws IOException {
        return mMapper.readValue(getInputStream(params), type);
    }

    /**
     * Return the value of the named header of a HEAD request for this URL
     *
     * @return the header value
     * @throws IOException if there were issues (remote exception, connection loss, etc) anywhere
     *                     upstream
     */
    @SuppressWarnings("UnusedDeclaration")
    public String head(final String headerName) throws IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            return getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "HEAD", null, mHeaders).getHeaderField(headerName);
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).head().header(headerName);
        }
    }

    /**
     * Return code of the HEAD request for this URL
     *
     * @return the HTTP response code (200 is success)
     * @throws IOException if there were issues during the request (remote exception, connection
     *                     loss, etc) anywhere upstream
     */
    public int head() throws IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            return getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "HEAD", null, mHeaders).getResponseCode();
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).head().code();
        }
    }

    /**
     * Send a blank POST request to the current URL
     *
     * @return the HTTP response code (200 is success)
     * @throws IOException if there were issues during the request (remote exception, connection
     *                     loss, etc) anywhere upstream
     */
    public int post() throws IOException {
        // An empty body, not a missing one, so local and remote calls both get a stream.
        return post(new byte[0]);
    }

    /**
     * Send a POST request to the current URL, with the provided byte array as the content
     *
     * @return the HTTP response code (200 is success)
     * @throws IOException if there were issues during the request (remote exception, connection
     *                     loss, etc) anywhere upstream
     */
    public int post(final byte[] contents) throws IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            return getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "POST", new ByteArrayInputStream(contents), mHeaders).getResponseCode();
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).post(contents).code();
        }
    }

    /**
     * Send a PUT request to the current URL, with the provided byte array as the content
     *
     * @return the HTTP response code (200 is success)
     * @throws IOException if there were issues during the request (remote exception, connection
     *                     loss, etc) anywhere upstream
     */
    public int put(final byte[] contents) throws IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            return getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "PUT", new ByteArrayInputStream(contents), mHeaders).getResponseCode();
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).put(contents).code();
        }
    }

    /**
     * Send a PUT request to the current URL, with the provided file as the content
     *
     * @return the HTTP response code (200 is success)
     * @throws IOException if there were issues during the request (remote exception, connection
     *                     loss, etc) anywhere upstream
     */
    public int put(final File contentFile) throws IOException {
        if (NetworkHelper.isLocalIpAddress(new URL(mUrl))) {
            // The file stream is passed to the local request and not closed here.
            return getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(new URL(mUrl)), "PUT", new FileInputStream(contentFile), mHeaders).getResponseCode();
        } else {
            return new RemoteUrlLoader(mUrl, mHeaders).put(contentFile).code();
        }
    }

    public InputStream getInputStream() throws HttpException, IOException {
        // A null map means no query parameters.
        return getInputStream(null);
    }

    /**
     * A non-success HTTP reply, keeping the status code and message apart from the text message.
     */
    public static class HttpException extends IOException {

        private static final long serialVersionUID = -8862813792689834325L;

        public HttpException(final int responseCode, final String statusMessage) {
            super(toLogMessage(responseCode, statusMessage));
            this.statusCode = responseCode;
            this.statusMessage = statusMessage;
        }

        public HttpException(final int responseCode, final String statusMessage, final String method, final String url, final String body) {
            super(toLogMessage(responseCode, statusMessage, method, url, body));
            this.statusCode = responseCode;
            this.statusMessage = statusMessage;
        }

        public HttpException(int responseCode, String statusMessage, Throwable cause) {
            super(toLogMessage(responseCode, statusMessage), cause);
            this.statusCode = responseCode;
            this.statusMessage = statusMessage;
        }

        private final int statusCode;
        private final String statusMessage;

        private static String toLogMessage(final int responseCode, final String statusMessage, final String method, final String url, final String body) {
            // e.g. 404, "Not Found", GET, u, b gives "UnSuccessful request: 404 ; Not Found ; GET
            // to u ; body: b".
            return toLogMessage(responseCode, statusMessage) + " ; " + method + " to " + url + " ; body: " + body;
        }

        private static String toLogMessage(final int responseCode, final String statusMessage) {
            return "UnSuccessful request: " + responseCode + " ; " + statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
