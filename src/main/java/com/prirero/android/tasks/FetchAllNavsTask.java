/*
 * Loads every nav document of the active event from the database view _design/nav/_view/allnavs
 * and installs them in the application keyed by _id. Each view row's "value" is taken as a map,
 * entries with a null or empty _id are dropped, and the result goes to mApp.setAllNavs. Any
 * exception, including having no active event, is logged and swallowed, so setAllNavs is not
 * called and the application's nav map is left as it was.
 */
package com.prirero.android.tasks;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalTime;

public class FetchAllNavsTask extends SimpleTask {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected static final String TAG = FetchAllNavsTask.class.getSimpleName();

    @Override
    protected void doInBackground() throws Exception {
        try {
            PrireRoLog.v(TAG, "Featching all navs: " + LocalTime.now());

            PrireRoEvent event = mApp.getActiveEvent();
            PrireRoDatabase db = event.getEventDatabase();

            Map<String, Object> allnavsResult = db.getObject(db.getUrlBuilder().pathSegment("_design").pathSegment("nav")
                    .pathSegment("_view").pathSegment("allnavs"), "GET", null, null, new TypeReference<Map<String, Object>>() {});
            // The view reply keeps its documents under "rows", and each row holds the document
            // under "value".
            List<Map<String, Object>> navDocuments = CouchTyper.toList(allnavsResult.get("rows"));

            Map<String, Map<String, Object>> allNavs = Stream.of(navDocuments)
                    .map(row -> CouchTyper.<String, Object>toMap(row.get("value")))
                    .filter(map -> !Strings.isNullOrEmpty((String) map.get("_id")))
                    .collect(Collectors.toMap(map -> (String) map.get("_id")));

            mApp.setAllNavs(allNavs);

            PrireRoLog.v(TAG, "all navs fetched: " + LocalTime.now());

        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to precache NavDocument's from database!", e);
        }
    }
}
