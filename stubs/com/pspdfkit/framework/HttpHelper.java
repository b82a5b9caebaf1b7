// Stand-in for the PDF SDK's HttpHelper, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Connections to the SDK vendor's service. The stand-in has no such service and refuses. */
public final class HttpHelper {
    private HttpHelper() {
    }

    @NonNull
    public static HttpURLConnection openConnection(@NonNull String path) throws IOException {
        throw new IOException("No service for " + path + " in the PDF SDK stand-in.");
    }

    @NonNull
    public static String readResponse(@NonNull HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(AssetFiles.readFully(in), "UTF-8");
        }
    }
}
