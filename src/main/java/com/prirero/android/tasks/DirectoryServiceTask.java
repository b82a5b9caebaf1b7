/*
 * Asks DS for the active event's nearest node, sending an X-Auth-Key header when the event has a
 * key and the device's local IP as a query parameter. If the reply revokes app access, the event
 * is removed and the event list is shown. Otherwise the app manifest is posted to that node for
 * validation. A changed manifest is stored, and a changed node URL is switched to, each followed
 * by a replication reload and an asynchronous MeDoc save. The application's active event is read
 * and changed in place, so an event must be active before this runs. The result is null when DS
 * fails or the URL is unchanged, and the active event in every other case.
 */
package com.prirero.android.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.appscripts.core.context.AsNode;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

/**
 * Fetches the nearest node for the active event and updates the event's node URL and manifest.
 */
public class DirectoryServiceTask extends BackEndTask<NodeInfo, Integer, PrireRoEvent> {

    static final String LOCAL_IP_PARAM = "localip";

    static final String X_AUTH_KEY_PARAM = "X-Auth-Key";

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Used to parse the node's manifest reply; the nearest-node reply is parsed with the factory
     * mapper directly.
     */
    protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    @VisibleForTesting
    public HashMap<String, String> addXAuthKeyToHeadersWhenAvailable(@NonNull PrireRoEvent event, @NonNull HashMap<String, String> headers) {
        String authKey = event.getServerAuthKey();

        if (authKey != null && !authKey.isEmpty()) {
            headers.put(X_AUTH_KEY_PARAM, authKey);
        }

        return headers;
    }

    @VisibleForTesting
    public String getIpAddress() {

        return NetworkHelper.getIpAddress();
    }

    /**
     * Posts {"app_manifest": ...} with JSON headers to the node's validation URL. The whole body
     * is read as a string first because validate needs it for error codes; a non-2xx reply raises
     * a BackEndException, which is an IOException.
     */
    protected PrireRoEvent.EventManifest getNodeManifest(NodeInfo nodeInfo) throws IOException {
        Map<String, String> headers = new HashMap<>();

        final String nodeUrl = nodeInfo.getNodeUrl();
        final String eventId = nodeInfo.getEventId();

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // Auth headers come from the application's current active event, not from nodeInfo, and
        // replace any same-named header set above.
        headers.putAll(NetworkHelper.getServerAuthHeaders(mApp.getActiveEvent()));

        RemoteUrlLoader loader = new RemoteUrlLoader(PrireRoApi.getValidateNodeWithAppManifestUrl(nodeUrl, eventId), headers);

        Map<String, Object> body = new HashMap<>();
        body.put("app_manifest", mApp.getAppManifest());

        Response response = loader.post(body);
        String responseString = response.body().string();

        validate(responseString, response, nodeInfo);

        EventInfo eventInfo = mMapper.readValue(responseString, EventInfo.class);

        return eventInfo.getAppManifest();
    }

    @VisibleForTesting
    public HashMap<String, String> initHeaders(@NonNull PrireRoEvent event) {

        HashMap<String, String> headers = new HashMap<>();

        addXAuthKeyToHeadersWhenAvailable(event, headers);

        return headers;
    }

    @VisibleForTesting
    public LinkedHashMap<String, String> initQueryParams(@NonNull PrireRoEvent event) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // add the local ip param
        params.put(LOCAL_IP_PARAM, getIpAddress());

        return params;
    }

    @Override
    @Nullable
    protected PrireRoEvent doInBackground(NodeInfo... params) throws Exception {
        PrireRoEvent activeEvent = mApp.getActiveEvent();

        // Fails with IllegalStateException when no event is active, before any request.
        if (activeEvent == null) {
            throw new IllegalStateException("No active event found!");
        }

        Response response = PrireRoDS.getNearestNode(activeEvent, initHeaders(activeEvent), initQueryParams(activeEvent));

        // A failed DS reply ends the task quietly with null rather than throwing a
        // BackEndException.
        if (!response.isSuccessful()) {
            return null;
        }

        // Parse response body
        NodeInfo nodeInfo = ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), NodeInfo.class);

        // Removal runs through EventHelper.onActiveEvent, and the task returns without fetching
        // the manifest or touching the URL.
        if (nodeInfo.isRevokeAppAccess()) {
            // App access has been removed
            EventHelper.onActiveEvent(activeEvent, this::removeEventAndNavigateToEventList);

            return activeEvent;
        }

        // Any IOException in this block, including a BackEndException from validate or a JSON
        // error, is only logged, and the task returns the active event with its URL unchanged.
        try {
            PrireRoEvent.EventManifest freshManifest = getNodeManifest(nodeInfo);

            if (!Objects.equal(freshManifest, activeEvent.getEventManifest())) {
                Timber.d("Apps' Manifest changed: " + activeEvent.getEventManifest() + " -> " + freshManifest);

                // A flipped bulk-get flag, e.g. true to false, triggers a replication reload even
                // when the URL stays the same.
                if (freshManifest.isBulkGetEnabled() != activeEvent.getEventManifest().isBulkGetEnabled()) {
                    // Make the _bulk_get request setting synchronised with the Manifest
                    ServiceManager.getInstance().reloadReplicationSettings();
                }

                activeEvent.setManifest(freshManifest);
                MeDoc.getAndSaveAsync();
            }

            String nearestNodeUrl = nodeInfo.getNodeUrl();

            // Null is returned here even if the manifest was just replaced and saved, so null
            // means only that the node URL did not change.
            if (nearestNodeUrl.equals(activeEvent.getNodeUrl())) {
                Timber.v("Nothing to update: new url the same: " + nodeInfo.getNodeUrl());
                return null;
            }

            // The URL is replaced first, so the replication reload follows it and AsNode receives
            // an API URL built from the updated event, along with the fresh manifest's node db
            // uuid.
            activeEvent.setNodeUrl(nearestNodeUrl);
            ServiceManager.getInstance().reloadReplicationSettings();
            AsNode.setNodeInfo(PrireRoApi.getNodeApiEventUrl(activeEvent), freshManifest.getNodeDbUuid());
            MeDoc.getAndSaveAsync();
            Timber.v("Event document updated to new cloud instance: " + activeEvent.getNodeUrl());
        } catch (IOException e) {
            // The URL is updated only when the manifest is successfully fetched.
            Timber.e("skipping invalid node", e);
        }

        return activeEvent;
    }

    private void removeEventAndNavigateToEventList(PrireRoEvent activeEvent) {
        // After removal succeeds, the event list is displayed once an activity is visible.
        new RemoveEventTask.RemoveEventAndClearUiTask() {

            @Override
            protected void onSuccess(Boolean result) {
                super.onSuccess(result);

                AppHelper.INSTANCE.onActivityVisible(FragmentHelper::displayEventListFragment);
            }
        }.safelyExecute(activeEvent);
    }
}
