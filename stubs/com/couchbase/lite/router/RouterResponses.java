// A stand-in helper for the "_api" hook of a patched Couchbase Lite build, which no registry serves:
// Couchbase Lite 1.4.1 keeps a router connection's response setters package-private, so the
// stand-in router in com.couchbase.lite.router.jsapi fills its responses through this class.
package com.couchbase.lite.router;

import com.couchbase.lite.internal.Body;

import java.io.ByteArrayInputStream;

/**
 * Fills the response of a {@link URLConnection} the way 1.4.1's Router does once a request is
 * handled: status code, JSON body, and the response stream that reads the body's bytes.
 */
public final class RouterResponses {

    private RouterResponses() {
    }

    /**
     * @param connection the connection the request came in on
     * @param status     the HTTP status code of the response
     * @param json       the response body, already serialised as JSON
     */
    public static void respondWithJson(URLConnection connection, int status, byte[] json) {
        final Body body = new Body(json);
        connection.getResHeader().add("Content-Type", "application/json");
        connection.setResponseCode(status);
        connection.setResponseBody(body);
        connection.setResponseInputStream(new ByteArrayInputStream(body.getJson()));
    }
}
