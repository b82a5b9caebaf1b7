/*
 * Watches the active event's device database for document changes and turns each change into local
 * broadcasts, after first applying any side effects that specific documents have on the running
 * app. For each change in a batch, broadcastChange calls handleSpecialCase to update shared state
 * (replication, translations, config, event document, theme, settings, extensions, scripts,
 * notifications, nav cache, photo cache, activated person). It then sends a general
 * DocChangedIntent and, when the document has an fp_type, a typed one. One shared instance keeps
 * the listener and the database it was attached to, so start and stop act on the same
 * registration. Separate Handler messages repost themselves to broadcast one-, three- and
 * five-minute timer intents.
 */
package com.prirero.android.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appreload.AppReloadIntent;
import com.prirero.android.appreload.intents.DocChangedIntent;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * Service that watches couch changes and generates intents to other parts of the app.
 * Also generates intents for timers.
 *
 * @see DocChangedIntent
 * @see AppReloadIntent
 */
public class ChangesFeed {

    private static final int THREE_MINUTES = 3;
    private static final int FIVE_MINUTES = 5;
    private static final int ONE_MINUTE = 1;
    /**
     * The minute values double as Handler message codes (1, 3 and 5), so they must stay distinct
     * or the switch in TimerHandler could not tell the timers apart.
     */
    private static final int THREE_MIN_TIMER_MSG = THREE_MINUTES;
    private static final int FIVE_MIN_TIMER_MSG = FIVE_MINUTES;
    private static final int ONE_MIN_TIMER_MSG = ONE_MINUTE;

    /**
     * Resolved once when the class is initialized and shared by the instance and TimerHandler.
     */
    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();

    private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);

    /**
     * Created with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * first builds the instance, and timer messages are handled there.
     */
    private final TimerHandler timerHandler = new TimerHandler();

    protected final static String TAG = ChangesFeed.class.getSimpleName();

    /**
     * Remembers the database the listener was attached to, so stopChangesFeed detaches from that
     * database rather than looking up the active event again.
     */
    private PrireRoDatabase db;
    private ServiceManager sm = ServiceManager.getInstance();

    private Database.ChangeListener changeListener = new Database.ChangeListener() {
        // SneakyThrows lets ExecutionException from broadcastChange escape the listener without
        // declaring it; a throw ends the loop, so later changes in the same batch are not
        // broadcast.
        @Override @SneakyThrows
        public void changed(Database.ChangeEvent event) {
            for (DocumentChange change : event.getChanges()) {
                PrireRoLog.v(TAG, "Document change: " + change.getDocumentId() + ", rev: " + change.getRevisionId());
                broadcastChange(change);
            }
        }
    };

    private static ChangesFeed instance;

    /**
     * Runs handleSpecialCase first, so receivers of both broadcasts already see the updated event
     * state; a document with fp_type produces two broadcasts, one without it produces one.
     */
    protected void broadcastChange(DocumentChange change) throws ExecutionException {
        handleSpecialCase(change);
        String docId = change.getDocumentId();
        HashMap<String, Object> properties = (HashMap<String, Object>) change.getAddedRevision().getProperties();

        // general purpose broadcast
        DocChangedIntent intent = new DocChangedIntent(docId, properties);
        broadcastManager.sendBroadcast(intent);

        // broadcast with doc type

        if (properties != null && properties.get("fp_type") != null) {
            String type = CouchTyper.toString(properties.get("fp_type"));
            DocChangedIntent typeIntent = new DocChangedIntent(type, docId, properties);
            broadcastManager.sendBroadcast(typeIntent);
        } else {
            PrireRoLog.i(TAG, "Changed doc has no fp_type: " + docId);
        }
    }

    /**
     * Checks the document id against fixed ids first, case-insensitively, and most matches return
     * early; a document that matches none goes on to the fp_type checks, where several branches
     * can apply to one document.
     */
    protected void handleSpecialCase(DocumentChange change) throws ExecutionException {
        PrireRoEvent event = mApp.getActiveEvent();
        // The activated person's id is read up front for the person and person-photo checks at the
        // end.
        String myId = event.getActivatedPerson().getId();

        String docId = change.getDocumentId();

        Map<String, Object> properties = change.getAddedRevision().getProperties();

        if (docId.equalsIgnoreCase("replsettings")) {
            sm.reloadReplicationSettings();
            return;
        }

        if (docId.equalsIgnoreCase("i18n")) {
            event.setTranslationDocument(properties);
            broadcastManager.sendBroadcast(new AppReloadIntent("i18n_updated"));
            return;
        }

        if (docId.equalsIgnoreCase("config")) {
            // load config document
            ConfigDocument configDoc = ObjectMapperFactory.getObjectMapper().convertValue(properties, ConfigDocument.class);

            // The old flag is read before setConfigDoc replaces the config; for example, old false
            // and new true differ, so replication is reloaded.
            boolean eventBulkGet = event.getEventManifest().isBulkGetEnabled();
            boolean newBulkGet = configDoc.getEventManifest().isBulkGetEnabled();

            // if bulkget has changed, reload replication
            if (newBulkGet != eventBulkGet) {
                sm.reloadReplicationSettings();
            }

            // save doc
            event.setConfigDoc(configDoc);
            // Must follow setConfigDoc, because updateNotifications reads the config back from the
            // active event.
            updateNotifications();
            WebSocketManager.getInstance().openIfEnabled();
            return;
        }

        // The event document's id is the event id itself, so this branch only matches the current
        // event.
        if (docId.equalsIgnoreCase(event.getEventId())) {
            // load event document
            EventDocument eventDocument = ObjectMapperFactory.getObjectMapper().convertValue(properties, EventDocument.class);

            event.setEventDoc(eventDocument);
            event.setParentEvent(eventDocument.getParentEvent());
            event.setCategoryId(eventDocument.getCategoryId());

            // If calculating the image path throws, MeDoc.getAndSaveAsync is skipped too, since
            // both share this try block.
            try {
                event.calculateEventImageFilePath();
                MeDoc.getAndSaveAsync();
            } catch (DatabaseAccessException | DatabaseOperationException e) {
                PrireRoLog.w(TAG, "Unable to calculate event image's local file for " +
                        "current event: " + event.getEventId(), e);
            }

            PrireRoLog.i(TAG, "event document updated!");
            return;
        }

        // This branch has no return, so a theme document goes on through the later checks.
        if (docId.equalsIgnoreCase("theme")) {
            ThemeHelper themeHelper = ThemeHelper.getInstance();
            JsonNode jsonProperties =
                    ObjectMapperFactory.getObjectMapper().convertValue(properties, JsonNode.class);
            EventTheme theme = new EventTheme(jsonProperties, false);
            themeHelper.loadEventTheme(theme);

            Intent themeUpdatedIntent = new Intent("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION");
            LocalBroadcastManager.getInstance(mApp).sendBroadcast(themeUpdatedIntent);
        }

        // Settings are only applied when the manifest defines context settings; otherwise a
        // document named settings falls through to the fp_type checks.
        if (null != event.getEventManifest().getContextSettings() && docId.equalsIgnoreCase("settings")) {
            SettingsDocument settingsDocument = SettingsDocument.newInstance(properties);
            event.setSettingsDocument(settingsDocument);
            RenderValues.addGlobalMapping("settings", settingsDocument.asMap());
            return;
        }

        if (null != event.getEventManifest().getContextActivatedPersonExtensions()
                && docId.equalsIgnoreCase("activatedperson_extensions")) {
            ActivatedPersonExtensions activatedPersonExtensions =
                    ObjectMapperFactory.getObjectMapper().convertValue(properties, ActivatedPersonExtensions.class);
            // Existing listeners are cleared before registering from the new values, so the new
            // list replaces the old one.
            ActivatedPersonExtensionsHelper.clearListeners();
            ActivatedPersonExtensionsHelper.updateActivatedPersonExtensionsAndRegisterListeners(
                    activatedPersonExtensions.getDsValues()
            );
            return;
        }

        // Scripts are replaced only while app scripts are enabled; otherwise the document falls
        // through like any other.
        if (AppScripts.INSTANCE.appScriptsEnabled() && docId.equalsIgnoreCase("appscripts")) {
            AppScripts.INSTANCE.setSources(properties);
            return;
        }

        // does this doc have fp_type?
        if (properties.get("fp_type") == null) {
            PrireRoLog.i(TAG, "At special case handling: doc without fp_type: " + docId);
            return;
        }

        // reload notifications when doc type is LocalNotification
        PrireRoApi.FpType type = PrireRoApi.FpType.fromString((String) properties.get("fp_type"));

        if (type == PrireRoApi.FpType.FlushWebViewPool) {
            PrireRoLog.v(TAG, "Flushing webview pool");
            WebViewPool.getInstance().flush();
            return;
        }

        // Local notifications can also be in other docs, flagged with local_notification
        boolean hasLocalNotification =
                properties.get("local_notification") != null;

        // Either condition reloads notifications, and the method returns early when the event has
        // no config.
        if (type == PrireRoApi.FpType.LocalNotification || hasLocalNotification) {
            updateNotifications();
        }

        // Nav documents are cached by id, and each new revision overwrites the previous entry.
        if (type == PrireRoApi.FpType.NavDocument) {
            mApp.getAllNavs().put(docId, properties);
        }

        // if person photo doc changed, delete from image cache
        if (type == PrireRoApi.FpType.PersonPhoto) {
            // For a document "p42" this builds "p42/photo" and then the event database URL
            // followed by "/p42/photo", so that entry is dropped from the memory cache and the
            // photo is fetched again on its next load.
            String photoDocId = docId + "/photo";
            String photoUrl = PrireRoApi.getEventLocalDatabaseUrl(event) + "/" + photoDocId;

            MemoryCacheUtils.removeFromCache(photoUrl, ImageLoader.getInstance().getMemoryCache());
        }

        // Only the signed-in person's own document updates the activated person; other Person
        // documents pass through.
        if (type == PrireRoApi.FpType.Person && docId.equalsIgnoreCase(myId)) {
            ActivatedPerson updated = ActivatedPerson.updateInstance(event.getActivatedPerson(), properties);
            event.setActivatedPerson(updated);
            broadcastManager.sendBroadcast(new AppReloadIntent("activatedperson_updated"));
        }

        // The matching photo document is the person id plus "-photo", such as "p42-photo"; it only
        // reaches this check if it has an fp_type.
        if (docId.equalsIgnoreCase(myId + "-photo")) {
            broadcastManager.sendBroadcast(new AppReloadIntent("activatedperson_updated"));
        }
    }

    private void addChangeListener(PrireRoDatabase dbInstance) {
        dbInstance.getDatabase().addChangeListener(changeListener);
    }

    private PrireRoDatabase getDeviceDatabase() {
        return mApp.getActiveEvent().getDeviceDatabase();
    }

    /**
     * @return Singleton instance.
     */
    public static ChangesFeed getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ChangesFeed();
        }

        return instance;
    }

    private void removeChangeListener(PrireRoDatabase dbInstance) {
        if (dbInstance != null) {
            dbInstance.getDatabase().removeChangeListener(changeListener);
        }
    }

    /**
     * Starts the changes feed service and all of its timers.
     */
    public void startChangesFeed() {
        PrireRoLog.i(TAG, "Starts the changes feed service");
        startTimers();
        // The database is looked up from the active event on each start, so an active event with a
        // device database must exist by then.
        db = getDeviceDatabase();
        // Removing before adding keeps a repeated start from registering the listener twice on
        // this database.
        removeChangeListener(db);
        addChangeListener(db);
    }

    /**
     * Start timers that send intents at predefined minutes.
     */
    public void startTimers() {
        // Pending timer messages are cleared first, so calling startTimers again restarts the
        // timers instead of doubling them.
        stopTimers();

        // start timers and make them repeat themselves.
        timerHandler.sendEmptyMessageDelayed(ONE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(ONE_MINUTE));
        timerHandler.sendEmptyMessageDelayed(THREE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(THREE_MINUTES));
        timerHandler.sendEmptyMessageDelayed(FIVE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(FIVE_MINUTES));
    }

    /**
     * Stops the timers and detaches the listener from the database saved at start; if the feed was
     * never started, db is null and only the timers are cleared.
     */
    public void stopChangesFeed() {
        stopTimers();
        removeChangeListener(db);
    }

    public void stopTimers() {
        timerHandler.removeMessages(ONE_MIN_TIMER_MSG);
        timerHandler.removeMessages(THREE_MIN_TIMER_MSG);
        timerHandler.removeMessages(FIVE_MIN_TIMER_MSG);
    }

    protected void updateNotifications() {
        ConfigDocument configDoc = mApp.getActiveEvent().getConfigDoc();

        // With no config loaded yet there is nothing to rebuild notifications from, so the reload
        // is skipped.
        if (configDoc == null) {
            return;
        }

        NotificationDispatcher.getInstance().reloadLocalNotifications(PrireRoApplication.getInstance(), configDoc);
    }

    /**
     * A static nested class, so it holds no reference to the ChangesFeed instance; it gets its
     * broadcast manager from the shared application.
     */
    static class TimerHandler extends Handler {
        private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);

        @Override
        public void handleMessage(Message msg) {
            // Each case broadcasts and then reposts its own code, so the one-minute intent fires
            // at 1, 2, 3 minutes and so on until stopTimers removes the pending message; any other
            // code is ignored.
            switch (msg.what) {
                case ONE_MIN_TIMER_MSG:
                    broadcastManager.sendBroadcast(new AppReloadIntent("1min_timer"));
                    sendEmptyMessageDelayed(ONE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(ONE_MINUTE));
                    break;
                case THREE_MIN_TIMER_MSG:
                    broadcastManager.sendBroadcast(new AppReloadIntent("3min_timer"));
                    sendEmptyMessageDelayed(THREE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(THREE_MINUTES));
                    break;
                case FIVE_MIN_TIMER_MSG:
                    broadcastManager.sendBroadcast(new AppReloadIntent("5min_timer"));
                    sendEmptyMessageDelayed(FIVE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(FIVE_MINUTES));
                    break;
            }
        }
    }
}
