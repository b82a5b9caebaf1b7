/*
 * Fetches JSON through `UrlLoader` from a templated source URL and runs each request on an
 * `AsyncTask`. The request headers are default JSON headers plus the configured headers, with both
 * keys and values rendered as templates. The untyped path feeds the raw response to
 * `parseRawResponse`, while the typed path deserializes straight into the requested type. Failures
 * reach the consumer's `handleError` after `fillDetails`.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlSourceLoader extends SourceLoader {

    protected UrlSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    private Object loadRemoteData() throws IOException {
        // `RawObjectTypeReference` asks `UrlLoader` for an untyped object that `parseRawResponse`
        // can walk.
        return loadRemoteData(new PrireRoDatabase.RawObjectTypeReference());
    }

    protected Map<String, String> getRenderedHeaders() {
        Map<String, String> originalHeaders = dataSource.getSourceHeaders();
        // With no configured headers, rendering is skipped and an empty map is returned.
        if (originalHeaders.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();
        RenderValues renderValues = new RenderValues();
        for (Map.Entry<String, String> header : originalHeaders.entrySet()) {
            String key = header.getKey();
            String value = header.getValue();
            // Keys are rendered as well as values, so two templated keys that render to the same
            // name collapse into one entry, and the one iterated last wins.
            String renderedKey = MustacheHelper.execute(key, renderValues);
            String renderedValue = MustacheHelper.execute(value, renderValues);
            result.put(renderedKey, renderedValue);
        }

        return result;
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected void onError(Throwable ex) {
                sourceConsumer.handleError(fillDetails(ex));
            }

            @Override
            protected List<Map<String, Object>> doInBackground(Void... voids) throws Exception {
                Object rawResponse = loadRemoteData();
                return parseRawResponse(rawResponse);
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> items) {
                sourceConsumer.handleSource(items);
            }
        }.execute();
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> resultType, final TypedSourceConsumer<T> sourceConsumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) throws Exception {
                return loadRemoteData(resultType);
            }

            @Override
            protected void onError(Throwable ex) {
                sourceConsumer.handleError(fillDetails(ex));
            }

            @Override
            protected void onSuccess(T items) {
                sourceConsumer.handleTypedSource(items);
            }
        }.execute();
    }

    private <T> T loadRemoteData(TypeReference<T> resultType) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // The configured headers are added after the defaults, so an exact-key match such as
        // "Accept" overrides the default. The map is a `HashMap`, so a differently-cased "accept"
        // adds a second entry instead of replacing it.
        headers.putAll(getRenderedHeaders());
        String renderedUrl = MustacheHelper.execute(dataSource.getSourceUrl(), new RenderValues());
        UrlLoader urlLoader = new UrlLoader(renderedUrl, headers);
        return urlLoader.get(resultType);
    }

}
