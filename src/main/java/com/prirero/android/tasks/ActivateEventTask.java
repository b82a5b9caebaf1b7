/*
 * Switches the application's active event to the given one. onPreExecute records the current
 * event. doInBackground then tears down the old event's script and JS state, records the new event
 * in the MeDoc, opens its local device database and remote node database, and publishes the remote
 * server and the new active event. Last it starts a DirectoryServiceTask, which works on that
 * event. onSuccess stops services, clears UI and image caches, and closes the previous event's
 * device database. That database is known only because previousEvent was captured before the
 * background step replaced the active event.
 */
package com.prirero.android.tasks;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class ActivateEventTask extends LocalDbTask<PrireRoEvent, Void, Void> {

    /**
     * Set in onPreExecute, before doInBackground publishes the new event, and read in onSuccess to
     * close the old device database; null when no event was active.
     */
    private PrireRoEvent previousEvent;

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();

    protected static final String TAG = ActivateEventTask.class.getSimpleName();

    @Override
    protected void onPreExecute() {
        previousEvent = mApp.getActiveEvent();
    }

    /**
     * Runs while mApp still holds the old event, because doInBackground calls it before
     * setActiveEvent, so the unload scripts belong to that event. They run only when an event is
     * active and app scripts are enabled, while the JS executor reset, ETag save and nav clearing
     * always happen.
     */
    @WorkerThread
    protected void onPreviousEventCleanup() throws ExecutionException {
        if (mApp.getActiveEvent() != null) {
            if (AppScripts.INSTANCE.appScriptsEnabled()) {
                new AsGlobalEventHandlers().executeOnUnloadScripts();
                AppScripts.INSTANCE.initValues();
            }
        }

        // Only a PrireRoActivity context is unregistered from home config changes.
        Context ctx = mApp.getJsActivityContext();
        if (ctx != null && ctx instanceof PrireRoActivity) {
            ((PrireRoActivity) ctx).unregisterFromHomeConfigChanges();
        }
        JsEngine.getInstance().reInitExecutor();

        try {
            // Failing to persist the ETags is logged at info level and does not stop the switch.
            UrlCacher.UrlETags.getInstance().saveToStorage();
        } catch (IOException e) {
            PrireRoLog.i(TAG, "Unable to save eTags", e);
        }

        // Empties the nav map held by the application so the old event's navs are not reused;
        // FetchAllNavsTask installs a new map through setAllNavs.
        mApp.getAllNavs().clear();
    }

    @Override
    protected Void doInBackground(PrireRoEvent... params) throws Exception {
        // Loaded synchronously before the cleanup; mes is updated inside doOnSubscribe, just
        // before MeDoc.get() is subscribed, and blockingAwait waits for MeDoc::save and rethrows
        // its error.
        final MeDoc mes = MeDoc.getMeDocSync();

        onPreviousEventCleanup();

        final PrireRoEvent event = params[0];
        final PrireRoServer server = mApp.getDeviceServer();

        // already in background so BLOCKING io is ok
        MeDoc.get()
                .doOnSubscribe(d -> {
                    mes.putEvent(event);
                    mes.setLastEvent(event);
                })
                .flatMapCompletable(MeDoc::save)
                .blockingAwait();

        PrireRoLog.v(TAG, "Updated event " + event.getEventId() + " on dbdev-prirero/me");

        // DEVICE SERVER
        // local db
        String deviceDatabaseName = PrireRoApi.getEventLocalDatabaseName(event);
        // If the device database can't be opened, the task fails with LocalDbException 1481 before
        // setActiveEvent, so mApp still reports the previous event, although the MeDoc has already
        // been saved.
        PrireRoDatabase deviceDatabase;

        try {
            deviceDatabase = server.openDatabase(deviceDatabaseName, true);
        } catch (DatabaseAccessException e) {
            throw new LocalDbException(1481, "general.operation_failed", e);
        }
        event.setDeviceDatabase(deviceDatabase);

        // REMOTE SERVER
        // remote node
        URL nodeUrl = new URL(event.getNodeUrl());
        PrireRoServer remoteNode = new PrireRoServer(nodeUrl, event);

        // remote db
        PrireRoDatabase eventRemoteDB;
        // Remote name is derived from the event id, e.g. event "abc" gives "dbnode-ev-abc".
        String remoteDbName = "dbnode-ev-" + event.getEventId();

        try {
            eventRemoteDB = remoteNode.openDatabase(remoteDbName, false);
        } catch (DatabaseAccessException e) {
            // When opening fails, a PrireRoDatabase is still built for that name, so activation
            // continues without the remote database being reachable.
            eventRemoteDB = new PrireRoDatabase(remoteNode, remoteDbName);
        }
        event.setEventRemoteDatabase(eventRemoteDB);

        // publish the remote server
        mApp.setRemoteServer(remoteNode);

        // publish the event
        mApp.setActiveEvent(event);
        // The remote server and the active event are published just above, before the reporting
        // username is set.
        ReportingUtils.setUsername(event.getReportingUsername());

        // The pool is flushed again in onSuccess. The DirectoryServiceTask started next reads
        // mApp.getActiveEvent(), so it has to start after setActiveEvent.
        WebViewPool.getInstance().flush();

        // Actively fetches the latest nearest node.
        new DirectoryServiceTask().execute();

        return null;
    }

    @Override
    protected void onSuccess(Void result) {
        // Parent behaviour runs first, then services and caches tied to the old event are shut
        // down.
        super.onSuccess(result);

        mSmgr.sleep();
        mSmgr.stopChangesFeed();
        RenderValues.clearGlobalMappingsAndActivatedPersonExtension();
        WebViewPool.getInstance().flush();
        SpotManFragmentView.cleanSpotManViewsCache();

        mSmgr.unregisterConfigDocUpdateReceiver();
        ActivatedPersonExtensionsHelper.clearListeners();

        // An image loader that isn't initialised gets its configuration built; an initialised one
        // only has its memory cache cleared.
        if (!ImageLoader.getInstance().isInited()) {
            PrireRoApplication.getInstance().updateUniversalImageLoaderConfig();
        } else {
            ImageLoader.getInstance().clearMemoryCache();
        }

        // only close device db of old event if we have one
        if (previousEvent != null) {
            // Closes the old event's device database on the device server; skipped when no event
            // was active before the switch.
            mApp.getDeviceServer().closeDatabase(previousEvent.getDeviceDatabase());
        }

        mApp.setLastNavFragmentUri(null);
    }
}
