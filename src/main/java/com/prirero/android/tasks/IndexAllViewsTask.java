/*
 * Forces the view indexes of the active event's local database to be built ahead of use. It lists
 * every design document through an _all_docs key range and walks each view that is not marked with
 * fp_skip_precalculation. For each such view it issues a HEAD query with limit=0, which makes the
 * index update without returning rows, and times it. Progress is published as (done, total,
 * percent), with the percent confined to the top 20 points of a 100-point bar. A missing active
 * event or a failing design document listing escapes doInBackground, while an error on a single
 * view is only logged.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.router.URLConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class IndexAllViewsTask extends AsyncTask<Void, Integer, Void> {

    final private int CALCULATION_TIME_VALUE = 20;
    /**
     * 100 - 20 = 80, so the percent this task publishes always lies between 80 and 100.
     */
    final private long DOCS_LOADING_MAX_VALUE = 100 - CALCULATION_TIME_VALUE;
    final private static long PROGRESSBAR_MAX_VALUE = 100;

    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = IndexAllViewsTask.class.getSimpleName();


    public IndexAllViewsTask() {
    }

    private PrireRoDatabase getDeviceDatabase(PrireRoEvent event) {
        return event.getDeviceDatabase();
    }

    /**
     * Both queries go through the device database's getRequestLocal using the event's local
     * database URL, so design documents and views are read from the same store.
     */
    protected void preCalculateViews() throws IOException, IllegalStateException {
        final PrireRoEvent event = mApp.getActiveEvent();
        if (event == null) {
            throw new IllegalStateException("No event active!");
        }

        final PrireRoDatabase db = getDeviceDatabase(event);
        final String eventDb = PrireRoApi.getEventLocalDatabaseUrl(event);
        // The key range runs from "_design/" to "_design0". Because '0' sorts directly after '/',
        // it covers exactly the ids that start with "_design/". include_docs is needed so each row
        // carries its views map.
        final UrlBuilder designDocListUrl = UrlBuilder.fromUrl(new URL(eventDb + "/_all_docs?startkey=\"_design/\"&endkey=\"_design0\"&include_docs=true"));
        final String responseJson = db.getRequestLocal(designDocListUrl, "GET", null, null).getResponseBody().getJSONString();

        final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        final Map designDocList = mapper.readValue(responseJson,  Map.class);

        final List<Map> rows = (List<Map>) designDocList.get("rows");
        int i = 0;
        final int total = rows.size();
        // fpTypeOnly sums the indexing time of views that declare target_fp_types; it is logged
        // with the total at the end.
        final long startProcess = DateTime.now().getMillis();
        long fpTypeOnly = 0;

        for (Map row : rows ) {
            // Published before i is incremented, so the first row reports 80. With total = 4 and i
            // = 2, the percent is 80 + 2 * 20 / 4.0 = 90.
            publishProgress(i, total, (int) (DOCS_LOADING_MAX_VALUE + i * CALCULATION_TIME_VALUE / (float)total));

            ++i;

            final Map doc = ((Map) row.get("doc"));
            final Object ddocId = row.get("id");

            // A missing or unreadable flag counts as false, so design documents are precalculated
            // unless they opt out.
            if (CouchTyper.toBoolean(doc.get("fp_skip_precalculation"), false)) {
                PrireRoLog.v(TAG, "View calculation - skip ddoc: " + ddocId  + "/..." );
            } else {
                PrireRoLog.v(TAG, "View calculation - need to precalculate views for  ddoc: " + ddocId);

                final Map views = (Map) doc.get("views");
                if (views != null) {
                    for (Map.Entry viewEntry : (Set<Map.Entry>) views.entrySet()) {
                        final String viewIdBasic = (String) viewEntry.getKey();

                        final String viewIdFull = ddocId + "/" + viewIdBasic;
                        try {

                            final boolean fpTypeFlagSet;
                            final Object skipViewPrecalculation;

                            // the view definition
                            final Map viewMap = (Map) viewEntry.getValue();
                            // Only the presence of target_fp_types is checked; any non-null value,
                            // even false, sets the flag.
                            fpTypeFlagSet = !(viewMap.get("target_fp_types") == null);
                            skipViewPrecalculation = viewMap.get("fp_skip_precalculation");

                            if (CouchTyper.toBoolean(skipViewPrecalculation, false)) {
                                PrireRoLog.v(TAG, "View calculation - skip view: " + viewIdFull);
                                continue;
                            }

                            final long startTime = DateTime.now().getMillis();
                            PrireRoLog.v(TAG, "View calculation - precalculate view: " + viewIdFull);

                            // prepare request
                            final URL url = new URL(eventDb + "/" + ddocId + "/_view/" + viewIdBasic + "?limit=0");
                            // Any response code other than 200 is only logged as a failure; the
                            // time is still measured and counted.
                            URLConnection connection = db.getRequestLocal(UrlBuilder.fromUrl(url), "HEAD", null, null);

                            final long finishTime = DateTime.now().getMillis();
                            final long indexTime = finishTime - startTime;

                            if (connection.getResponseCode() == 200) {
                                PrireRoLog.v(TAG, "View calculation - view: " + viewIdFull + " indexed in " + indexTime + " ms,  fp_types: " + fpTypeFlagSet);
                            } else {
                                PrireRoLog.v(TAG, "View calculation - failed for view: " + viewIdFull + " in " + indexTime + " ms,  fp_types: " + fpTypeFlagSet);
                            }

                            // check fp_type
                            if (true == fpTypeFlagSet) {
                                fpTypeOnly += indexTime;
                            }
                        } catch (Exception e) {
                            PrireRoLog.w(TAG, "Impossible to index the view " + viewIdFull);
                            continue;
                        }

                    }
                }
            }

            // i counts design documents, not views.
            PrireRoLog.d(TAG, "Total calculated views: " + i + " / " + total);
        }
        final long endProcess = DateTime.now().getMillis();

        PrireRoLog.v(TAG, "View calculation - All view indexed in " + (endProcess - startProcess) + " ms; fp_type only: " + fpTypeOnly);
        // After the loop i equals total, so for a non-empty list the final percent is 80 + 20 =
        // 100.
        publishProgress(i, total, (int) (DOCS_LOADING_MAX_VALUE + i * CALCULATION_TIME_VALUE / (float)total));
    }

    @Override
    protected Void doInBackground(Void... voids) throws IOException, IllegalStateException {
        preCalculateViews();
        return null;
    }
}
