/*
 * Runs a remote search in a background task. The query text is exposed to templates as
 * "search_text". The data source's URL, query parameter values and header values are each rendered
 * with it before a GET request. An object result becomes a one-element list, an array is passed on
 * as is, and anything else yields null. Subclasses receive the result through onDone, while errors
 * are only logged.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchExecutor extends AsyncTask<String, Void, List<Map<String, Object>>> {

    /**
     * Supplies the URL template plus the optional parameter and header maps.
     */
    private DataSource ds;
    public SearchExecutor(DataSource ds) {
        this.ds = ds;
    }

    @Override
    protected void onError(Throwable e) {
        // On failure onDone is not called, so subclasses get no callback for errors.
        PrireRoLog.w(SearchExecutor.class.getSimpleName(), "Failed to fetch results for search", e);
    }

    @Override
    protected List<Map<String, Object>> doInBackground(String... params) throws Exception {
        // Only params[0] is used as the search text.
        RenderValues context = new RenderValues();
        context.put("search_text", params[0]);

        String url = MustacheHelper.execute(ds.getUrl(), context);

        Map<String, String> queryParams = new HashMap<>();
        if (ds.getParams() != null) {
            for (Map.Entry<String, Object> entry : ds.getParams().entrySet()) {
                // Each value is converted to a string by CouchTyper, then rendered with the same
                // context as the URL.
                queryParams.put(entry.getKey(), MustacheHelper.execute(CouchTyper.toString(entry.getValue()), context));
            }
        }

        Map<String, String> headers = new HashMap<>();
        if (ds.getHeaders() != null) {
            for (Map.Entry<String, Object> entry : ds.getHeaders().entrySet()) {
                headers.put(entry.getKey(), MustacheHelper.execute(CouchTyper.toString(entry.getValue()), context));
            }
        }

        UrlLoader urlLoader = new UrlLoader(url, headers);
        Object result = urlLoader.get(queryParams, Object.class);

        if (result instanceof Map) {
            List<Map<String, Object>> list = new ArrayList<>();
            list.add((Map<String, Object>) result);
            return list;
        } else if (result instanceof List) {
            // The list's elements are passed on without checking that they are maps.
            return (List<Map<String, Object>>) result;
        }

        // Reached for scalar or null results, so onDone must accept null.
        return null;
    }

    @Override
    protected void onSuccess(List<Map<String, Object>> data) {
        onDone(data);
    }

    protected abstract void onDone(List<Map<String, Object>> data);
}
