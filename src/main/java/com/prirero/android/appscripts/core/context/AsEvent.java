/*
 * Script-facing handle for the active event. It exposes event identifiers held in public static
 * fields, sub-objects such as the database, UI, caches and settings, and actions that reach app
 * services. Sub-objects are created through the script engine on first access and cached per
 * instance, except the lock, which is new on each call. Asynchronous actions run their body
 * through executeAppScriptsWorkers, which answers the script function with an argument array: an
 * error map alone on failure, or null followed by data on success. A static shared value outlives
 * instances until cleanShared resets it.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.function.Supplier;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.cache.AsCaches;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsEvent extends JsAwareObject {

    private static final long serialVersionUID = -6392418988346946772L;
    private static final String TAG = "AsEvent";

    /**
     * One value for all instances. The first getShared call sets it, and only cleanShared clears
     * it.
     */
    private static Object shared;

    private JsObjectAdapter<AsActPax> actPax;
    private JsObjectAdapter<AsDatabase> db;
    private JsObjectAdapter<AsUi> ui;
    private JsObjectAdapter<AsEventInvitations> invitations;
    private JsObjectAdapter<AsDatetime> datetime;
    private JsObjectAdapter<AsInternationalization> i18n;
    private JsObjectAdapter<AsLock> lock;
    private JsObjectAdapter<AsCaches> caches;
    private JsObjectAdapter<AsMustache> mustache;
    private JsObjectAdapter<AsNode> node;
    private JsObjectAdapter<AsLocalNotifications> localNotifications;
    private JsObjectAdapter<AsSettings> settings;

    /**
     * These identifiers are static, so every instance reads the same values. Nothing in this class
     * assigns them.
     */
    public static String uuid;
    public static String appeid;
    public static String actcode;
    public static String eid;
    public static String pid;
    public static String shortcode;

    private PrireRoEvent getActiveEvent() {
        return getApp().getActiveEvent();
    }

    public static void cleanShared() {
        shared = null;
    }

    /**
     * Tracking needs a non-empty label and a non-null property map. Each failure is logged under
     * TAG and rejects the call.
     */
    private boolean isTrackCompliant(String label, Map properties) {
        if (label == null || label.isEmpty()){
            PrireRoLog.w(TAG, "track - message is NULL or empty!");
            return false;
        }

        if (properties == null){
            PrireRoLog.w(TAG, "track - properties are null!");
            return false;
        }

        return true;
    }

    /**
     * Registers a websocket listener under the path "namespace/callback", so "chat" and
     * "onMessage" give "chat/onMessage". Each received signal runs the script at path callback
     * with the signal body as its params. The function is answered with (null, {ok: "true"}),
     * where ok is the string "true".
     */
    public void addSignalListener(String namespace, String callback, @NonNull final AsFunction function) {

        executeAppScriptsWorkers(() -> {
            String path = namespace + "/" + callback;

            WebSocketManager.getInstance().addAppWebSocketListener(new WebSocketManager.AppWebSocketListener(path, namespace) {
                @Override
                protected void onSignalReceived(Map cBody) {
                    AppScriptInfo script = new AppScriptInfo();
                    script.setJsPath(callback);
                    script.setParams(cBody);
                    // Script errors are only logged and successful results are dropped, so the
                    // signal itself gets no reply.
                    AsExecutors.getAsExecutor().runScript(script, new OnScriptExecutedCallBack() {
                        @Override
                        public void onErrorResult(Throwable error) {
                            Timber.w(error);
                        }

                        @Override
                        public void onSuccessResult(Object result) {
                        }
                    });
                }
            });

            return toArray(null, ImmutableMap.of("ok", "true"));
        }, function);
    }

    public JsObjectAdapter<AsActPax> getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (actPax == null) {
            actPax = getJsEngine().newObject(AsActPax.class);
        }
        return actPax;
    }

    public String getActcode() {
        return actcode;
    }

    public String getAppeid() {
        return appeid;
    }

    public JsObjectAdapter<AsCaches> getCaches() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (caches == null) {
            caches = getJsEngine().newObject(AsCaches.class);
        }
        return caches;
    }

    public JsObjectAdapter<AsDatetime> getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (datetime == null) {
            datetime = getJsEngine().newObject(AsDatetime.class);
        }
        return datetime;
    }

    public JsObjectAdapter<AsDatabase> getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (db == null) {
            db = getJsEngine().newObject(AsDatabase.class);
        }
        return db;
    }

    public String getEid() {
        return eid;
    }

    public JsObjectAdapter<AsInternationalization> getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (i18n == null) {
            i18n = getJsEngine().newObject(AsInternationalization.class);
        }
        return i18n;
    }

    public JsObjectAdapter<AsEventInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (invitations == null) {
            invitations = getJsEngine().newObject(AsEventInvitations.class);
        }
        return invitations;
    }

    public boolean getIsInOnlineOnlyMode() {
        return getActiveEvent().isOnlineOnly();
    }

    public boolean getIsUsingInstantActivation() {
        return !getActiveEvent().isInitialLoadCompleted();
    }

    public JsObjectAdapter<AsLocalNotifications> getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (localNotifications == null) {
            localNotifications = getJsEngine().newObject(AsLocalNotifications.class);
        }
        return localNotifications;
    }

    public JsObjectAdapter<AsLock> getLock() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // the lock is not kept in memory, a new one is created on each call
        return getJsEngine().newObject(AsLock.class);
    }

    public JsObjectAdapter<AsMustache> getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (mustache == null) {
            mustache = getJsEngine().newObject(AsMustache.class);
        }
        return mustache;
    }

    public JsObjectAdapter<AsNode> getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (node == null) {
            node = getJsEngine().newObject(AsNode.class);
        }
        return node;
    }

    public String getPid() {
        return pid;
    }

    public JsObjectAdapter<AsSettings> getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (settings == null) {
            settings = getJsEngine().newObject(AsSettings.class);
        }
        return settings;
    }

    /**
     * The provider is invoked only while no shared value exists; providers passed in later calls
     * are ignored. The cast is unchecked, so asking for a type other than the stored one fails
     * only where the result is used.
     */
    @NonNull
    public <T> T getShared(Supplier<T> provider) {

        // first time we initialise the shared value
        if (shared == null) {
            shared = provider.get();
        }

        // (subsequent) always return the shared value stored initially
        return (T) shared;
    }

    public String getShortcode() {
        return shortcode;
    }

    public JsObjectAdapter<AsUi> getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (ui == null) {
            ui = getJsEngine().newObject(AsUi.class);
        }
        return ui;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * True only when there is an active event, it names a parent, and the cached me-document holds
     * at least one event with that id.
     */
    public boolean isParentEventActivated() {

        PrireRoEvent activeEvent = getActiveEvent();
        if (activeEvent == null) {
            return false;
        }

        String parentEventId = activeEvent.getEventDoc().getParentEvent();
        if (parentEventId == null) {
            return false;
        }

        List<PrireRoEvent> parentEvents = MeDoc
                .getCachedMeDocument()
                .getEventsByEventId(parentEventId);

        return !parentEvents.isEmpty();
    }

    /**
     * Activates the parent of the active event by its activation code. It answers with an error
     * map for no active event, for no parent id, or for a parent that is not installed. On success
     * it answers with an empty argument array.
     */
    public void openParentEvent(AsFunction cb) {

        executeAppScriptsWorkers(() -> {
            PrireRoEvent activeEvent = getActiveEvent();
            if (activeEvent == null) {
                return toArray(toErrorMap("No active event"));
            }

            String parentEventId = activeEvent.getEventDoc().getParentEvent() != null ? getActiveEvent().getEventDoc().getParentEvent() : null;
            if (parentEventId == null) {
                return toArray(toErrorMap("No parent event"));
            }

            MeDoc meDoc = MeDoc.getCachedMeDocument();
            List<PrireRoEvent> parentEvents = meDoc.getEventsByEventId(parentEventId);
            // If several installed events share the parent id, the first one is activated.
            PrireRoEvent parentEvent = parentEvents.isEmpty() ? null : parentEvents.get(0);
            if (parentEvent == null) {
                return toArray(toErrorMap("Parent event not installed"));
            }

            AsApp.activate(parentEvent.getActcode());

            return toArray();
        }, cb);
    }

    /**
     * Identifies the listener by the same "namespace/callback" path and namespace used in
     * addSignalListener, then answers (null, {ok: "true"}).
     */
    public void removeSignalListener(String namespace, String callback, @NonNull final AsFunction function) {
        executeAppScriptsWorkers(() -> {
            String path = namespace + "/" + callback;
            WebSocketManager.getInstance().removeAppWebSocketListener(new WebSocketManager.AppWebSocketListener(path, namespace));
            return toArray(null, ImmutableMap.of("ok", "true"));
        }, function);
    }

    /**
     * @param onlineOnly whether the active event replicates while in online-only mode
     */
    public void replicate(@NonNull boolean onlineOnly) {
        // Stores the flag on the active event and saves the me-document asynchronously. It then
        // tells the service manager that online-only state changed.
        getActiveEvent().setReplicateInOnlineOnly(onlineOnly);
        MeDoc.getAndSaveAsync();

        ServiceManager.getInstance().onOnlineOnlyChanged();
    }

    /**
     * Removes the active event and resets the UI. Only after that succeeds does it show a dialog
     * whose title and body come from the removal message map.
     */
    public void revokeAccess(Map removalMessage) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        new RemoveEventTask.RemoveEventAndResetUiTask() {
            @Override
            protected void onSuccess(Boolean aBoolean) {
                super.onSuccess(aBoolean);

                final String title = CouchTyper.toString(removalMessage.get("title"));
                final String body = CouchTyper.toString(removalMessage.get("body"));

                new SimpleDialog().showSelf(title, body);
            }
        }.safelyExecute(getActiveEvent());
    }

    public void sendInAppNotification(String subject, Map content) {

        PrireRoApplication app = PrireRoApplication.getInstance();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);

        // Null content becomes an empty map. The entries are put into a new HashMap before being
        // attached to the local broadcast.
        InAppNotificationIntent intent = new InAppNotificationIntent(subject, new HashMap<String, Object>(CollectionHelper.nullToEmpty(content)));

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the payload over the websocket on a worker and answers (null, {ok: "true"}) once
     * sendSignal returns without throwing.
     */
    public void sendSignal(Map payload, @NonNull final AsFunction function) {

        executeAppScriptsWorkers(() -> {
            WebSocketManager.getInstance().sendSignal(payload);
            return toArray(null, ImmutableMap.of("ok", "true"));
        } , function);
    }

    /**
     * Converts the properties to JSON and queues a custom analytics event. It returns false and
     * queues nothing when the input is rejected or when any value cannot be put into JSON.
     */
    public boolean track(String label, Map properties){

        if (!isTrackCompliant(label, properties)){
            return false;
        }

        JSONObject json = new JSONObject();

        for (Object key : properties.keySet()) {

            Object value = properties.get(key);
            // Each key must be a String; any other key type fails the cast.
            String keyString = (String) key;

            try {
                json.put(keyString, value);
            } catch (JSONException e) {

                // One failing property aborts the whole event, even after earlier properties were
                // added.
                PrireRoLog.w(TAG, "track - json exception: " + e.toString());
                return false;
            }
        }

        // Analytics services are started on demand if not all of them are running yet, so the
        // event is queued into a started manager.
        if (!AnalyticManager.getInstance().isAllServicesStarted()) {
            AnalyticManager.getInstance().startServices(PrireRoApplication.getInstance().getApplicationContext());
        }

        AnalyticManager.getInstance().add(new CustomEvent(label, json));

        return true;
    }
}
