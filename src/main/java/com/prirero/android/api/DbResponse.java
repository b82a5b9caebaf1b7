/*
 * Describes a database response: multi-valued headers, a status code, an optional status message,
 * and the body as an object or a raw stream.
 */
package com.prirero.android.api;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface DbResponse {

    Map<String, List<String>> getHeaders();

    int getStatusCode();

    @Nullable String getStatusMessage();

    Object getResponseObject() throws IOException;

    InputStream getResponseInputStream() throws IOException;
}
