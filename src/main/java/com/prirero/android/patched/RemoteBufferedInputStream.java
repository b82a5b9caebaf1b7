/*
 * Wraps a remote response body in a BufferedInputStream that also carries the response's ETag and
 * its declared content length. Each factory method reads both headers from its source, either an
 * OkHttp Response or a Couchbase Lite router URLConnection. It passes the length through
 * CouchTyper with 0 as the fallback and gives the body stream to the constructor.
 */
package com.prirero.android.patched;

import com.couchbase.lite.router.URLConnection;
import com.prirero.android.helpers.CouchTyper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class RemoteBufferedInputStream extends BufferedInputStream {

    public static final String eTagHeader = "ETag";
    public static final String contentLengthHeader = "Content-length";

    /**
     * Fixed at construction. Reading from the stream never lowers it.
     */
    final int totalBytesToRead;
    final String eTag;

    public RemoteBufferedInputStream(InputStream inputStream, String eTag, int totalBytes) {
        super(inputStream);
        this.eTag = eTag;
        this.totalBytesToRead = totalBytes;
    }

    public RemoteBufferedInputStream(InputStream inputStream, int bufferSize, String eTag, int totalBytes) {
        super(inputStream, bufferSize);
        this.eTag = eTag;
        this.totalBytesToRead = totalBytes;
    }

    // always reports the total size given at construction
    @Override
    public synchronized int available() throws IOException {
        return this.totalBytesToRead;
    }

    public String getETag() {
        return eTag;
    }

    public static RemoteBufferedInputStream fromResponse(Response response) throws IOException {

        String eTag = response.header(eTagHeader);
        // OkHttp matches header names case-insensitively, so a Content-Length header sent with any
        // capitalisation is found by this spelling.
        int contentLength = CouchTyper.toInt(response.header(contentLengthHeader), 0);

        return new RemoteBufferedInputStream(response.body().byteStream(), eTag, contentLength);
    }

    public static RemoteBufferedInputStream fromURLConnection(URLConnection connection) {

        String eTag = connection.getHeaderField(eTagHeader);
        int contentLength = CouchTyper.toInt(connection.getHeaderField(contentLengthHeader), 0);

        return new RemoteBufferedInputStream(connection.getResponseInputStream(), eTag, contentLength);
    }
}
