/*
 * Runs Couchbase Lite replications for the active event on a background HandlerThread, driven by
 * Action messages that the public methods post to ReplicationHandler. START and RELOAD read the
 * replsettings document, and FLUSH and REPLICATE create or restart one Replication per stream type
 * in mReplicators. Each successful run queues the next REPLICATE after a randomized delay, and a
 * failure retries after two seconds. Every replicator reports changes to ReplicatorsStatus, which
 * moves that work onto a single-thread executor to track persistent errors, compute an overall
 * sync status and progress, and notify the registered listeners. STOP, sent from onDestroy, stops
 * the replicators and ends both threads, leaving the handler null.
 */
package com.prirero.android.services;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.couchbase.lite.CblCompat;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ReplicationData;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Manages Couchbase Lite Replication using {@link Replication}.Uses a separate thread
 * with {@link ReplicationHandler} to perform the actual replications.
 * <p/>
 * The following actions are supported using this service:
 * <ul>
 * <li>Reload {@link ReplSettings replication settings}: {@link Action#RELOAD}</li>
 * <li>Scheduled replications using delays from {@link ReplSettings#getRepeatInterval()}: {@link Action#REPLICATE}</li>
 * <li>Immediately replication using existing replicator, recreates it when necessary
 * (for example, when it is no longer alive): {@link Action#FLUSH}</li>
 * <li>Start/stop replication: {@link Action#START}, {@link Action#STOP}</li>
 * </ul>
 */
public class ReplicationService extends Service {
    protected static final String TAG = ReplicationService.class.getSimpleName();

    /**
     * Handed to in-process clients; LocalBinder returns this service instance, so callers invoke
     * the public methods directly.
     */
    protected final IBinder mBinder = new LocalBinder();
    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ConnectivityManager connectivityManager;
    /**
     * Static, so listeners registered through any ReplicatorsStatus outlive a single service
     * instance; concurrent because it is iterated on the notifier thread while adds and removes
     * may come from other threads.
     */
    protected final static ConcurrentHashMap<String, ReplicatorsStatusListener> mListeners
            = new ConcurrentHashMap<>();
    /**
     * Single thread that runs every replicator change notification in turn; once STOP shuts it
     * down, change events are only logged.
     */
    private ExecutorService replicationStateChangedNotifierExecutor;
    /**
     * Subscription of the latest on-demand source load; each new load replaces it, and onDestroy
     * disposes whichever one is held.
     */
    private @Nullable
    Disposable onDemandDisposable;
    /**
     * State of the service's replications, including errors
     */
    protected ReplicatorsStatus mReplicatorsStatus;
    protected HandlerThread mHandlerThread;
    protected ReplicationHandler replicationHandler;
    protected ObjectMapper mMapper;
    /**
     * Set to true at the end of STOP handling, after the replicators are stopped and cleared.
     */
    private boolean cleanedUp;
    /**
     * Null until the first successful loadReplSettings; FLUSH does nothing while it is null, and
     * scheduleNextReplication reads its repeat interval.
     */
    protected ReplSettings mReplSettings;
    /**
     * Together with mNodeDbUuid and mBulkGet, the last seen value that loadReplSettings compares
     * against to decide whether to queue a flush.
     */
    protected String mRemoteDatabase;
    protected String mNodeDbUuid;
    private boolean mBulkGet;
    /**
     * One entry per stream type; a null value marks a slot emptied by stopAndRemoveReplicator or
     * left by invalid replication data. Synchronized because the handler thread writes it while
     * the notifier thread reads it to build summaries.
     */
    protected Map<ReplStreamType, Replication> mReplicators = Collections.synchronizedMap(new HashMap<ReplStreamType, Replication>());

    /**
     * Returns the service's own map, so callers see live entries and changes they make affect the
     * service.
     */
    public Map<ReplStreamType, Replication> getReplicators() {
        return mReplicators;
    }

    /**
     * Stores the replicator for its stream type and registers
     * the status change listener on it.
     *
     * @param documentType stream type the replication is related to
     * @param replication  replication to store
     */
    private void addReplicator(ReplStreamType documentType, Replication replication) {
        // A null replication is stored as well, which makes performReplication start a new one on
        // the next run; only a non-null replicator gets the change listener.
        mReplicators.put(documentType, replication);
        if (replication != null) {
            mReplicatorsStatus.setUpChangeListener(documentType, replication);
        }
    }

    /**
     * Handles the service's {@link Action actions} on the replication thread
     */
    protected class ReplicationHandler extends Handler {
        /**
         * Bound to the HandlerThread's looper, so every action below runs one at a time on that
         * thread in queue order.
         */
        public ReplicationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Action action = Action.from(msg.what);
            PrireRoLog.v(TAG, "Doing " + action);
            switch (action) {

                // Flush replications: always start
                case FLUSH: {
                    if (mReplSettings == null) {
                        return;
                    }

                    // The ids come from the bundle built by flushReplications(List); the
                    // no-argument flushReplications sends none.
                    String[] logIds = msg.getData().getStringArray("ids");
                    List<ReplStreamType> types;

                    // Without ids, every stream type used by the current mode is flushed: rcouch
                    // sync uses SYNCSTREAM instead of GLOBAL and PERSONAL, while UPSTREAM and
                    // ON_DEMAND run in both modes.
                    if (logIds == null || logIds.length == 0) {
                        if (mReplSettings.isRcouchSyncEnabled()) {
                            types = Arrays.asList(
                                    ReplStreamType.SYNCSTREAM,
                                    ReplStreamType.UPSTREAM,
                                    ReplStreamType.ON_DEMAND
                            );
                        } else {
                            types = Arrays.asList(
                                    ReplStreamType.GLOBAL,
                                    ReplStreamType.PERSONAL,
                                    ReplStreamType.UPSTREAM,
                                    ReplStreamType.ON_DEMAND
                            );
                        }

                    } else {
                        // Requested ids are mapped to stream types, and an id that maps to UNKNOWN
                        // is dropped.
                        types = new ArrayList<>();
                        for (String id : logIds) {
                            ReplStreamType type = ReplStreamType.from(id);
                            if (type == ReplStreamType.UNKNOWN) {
                                continue;
                            }
                            types.add(type);
                        }
                    }
                    // A type that does not belong to the current mode returns from handleMessage,
                    // so that type and every type after it in the list are skipped. Example: ids
                    // [UPSTREAM, GLOBAL, ON_DEMAND] with rcouch sync enabled run only UPSTREAM.
                    for (ReplStreamType type : types) {
                        if (mReplSettings.isRcouchSyncEnabled()) {
                            if (type.equals(ReplStreamType.GLOBAL)
                                    || type.equals(ReplStreamType.PERSONAL)) {
                                return;
                            }
                        } else {
                            if (type.equals(ReplStreamType.SYNCSTREAM)) {
                                return;
                            }
                        }
                        // The FLUSH action is passed through so a failure log names FLUSH rather
                        // than the generic Replication.
                        runReplication(type, action);
                    }
                    break;
                }

                case RELOAD: {

                    // May itself queue a FLUSH when a replication-relevant setting changed.
                    loadReplSettings();

                    break;
                }

                // Start new replication
                case START: {

                    // On a first load the settings are only stored and nothing is compared.
                    loadReplSettings();

                    // Start replication based on received settings
                    removeMessages(Action.FLUSH.value);
                    // Any FLUSH already queued, including one loadReplSettings may just have
                    // posted, is removed first so a single full flush follows START.
                    flushReplications();

                    break;
                }

                // Scheduled replication
                case REPLICATE: {

                    // msg.obj holds the stream type set by scheduleNextReplication or by the retry
                    // path in performSafeReplication.
                    ReplStreamType type = (ReplStreamType) msg.obj;
                    runReplication(type, action);

                    break;
                }

                // Stop existing replication, release a thread
                case STOP: {

                    // Drops every pending message, including scheduled REPLICATE runs, before
                    // anything is stopped.
                    removeCallbacksAndMessages(null);
                    // From here on, scheduleNextReplication, unscheduleNextReplication and
                    // flushReplications(List) find no handler and only log.
                    replicationHandler = null;
                    for (Replication replication : mReplicators.values()) {
                        if (replication != null) {
                            try {
                                // An IllegalStateException from stop is logged and the loop moves
                                // on to the next replicator.
                                replication.stop();
                            } catch (IllegalStateException e) {
                                PrireRoLog.w("Unable to stop replicator. Was event switched or removed?", e);
                            }
                        }
                    }
                    // Later replicator change events see a shut-down executor and are logged
                    // instead of tracked.
                    replicationStateChangedNotifierExecutor.shutdown();
                    mReplicators.clear();
                    PrireRoLog.i(TAG, "Replication Service stopped: " + this);
                    cleanedUp = true;

                    // Ends the looper once this message finishes, so the handler thread exits.
                    mHandlerThread.quit();
                    mHandlerThread = null;
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Loads the on-demand doc IDs and replicates them, if on-demand replication is enabled
     *
     * @param type   - replication to perform
     * @param action - action that triggered the replication
     */
    private void performOnDemandReplication(final ReplStreamType type, final Action action) {
        // The active event's config doc decides whether on-demand replication is on, and its
        // source loader lists the documents to pull.
        ConfigDocument configDoc = mApp.getActiveEvent().getConfigDoc();
        if (configDoc == null || !configDoc.isOnDemandReplicationEnabled()) {
            // nothing to do - on demand replication not configured
            return;
        }

        // Each emitted row is a map whose key entry holds a document id; rows without one are
        // skipped and duplicates collapse in the set. Example: keys a, b, a and one missing key
        // give {a, b}.
        onDemandDisposable = configDoc.getOnDemandReplicationSourceLoader()
                .load()
                .subscribe(
                        resultList -> {
                            Set<String> ondemandDocIds = new HashSet<>();

                            for (Map<String, Object> source : resultList) {
                                String onDemandDocId = (String) source.get("key");

                                if (onDemandDocId != null) {
                                    ondemandDocIds.add(onDemandDocId);
                                }
                            }

                            // The whole set goes into a single ON_DEMAND replicator, and
                            // performSafeReplication schedules the next run on success.
                            performSafeReplication(type, ondemandDocIds, action);
                        },
                        e -> {
                            Timber.e(e);

                            // A failed load still schedules the next ON_DEMAND run at the normal
                            // interval, not the two-second retry used when starting a replicator
                            // fails.
                            scheduleNextReplication(type);
                        }
                );
    }

    /**
     * Stops the replicator and leaves a null slot, which performReplication treats as having no
     * replicator and fills with a fresh one.
     */
    private void stopAndRemoveReplicator(ReplStreamType type, Replication replObj) {
        if (replObj != null) {
            replObj.stop();
        }
        mReplicators.put(type, null);
    }

    /**
     * Posts a FLUSH with no ids, meaning all types of the current mode; when called on the handler
     * thread it runs after the current message.
     */
    public boolean flushReplications() {
        return this.replicationHandler.sendEmptyMessage(Action.FLUSH.value);
    }

    public ReplSettings getReplicationSettings() {
        return mReplSettings;
    }

    public ReplicatorsStatus getReplicatorsStatus() {
        return mReplicatorsStatus;
    }

    public boolean isCleanedUp() {
        return cleanedUp;
    }

    /**
     * Reads replsettings from the active event's database, opening and attaching that database
     * first when it is not set. The first successful load only stores the settings. Later loads
     * compare the new values with the stored ones; if any replication-relevant value changed, they
     * stop the replicators the rcouch sync mode no longer uses and queue a FLUSH.
     */
    protected void loadReplSettings() {
        PrireRoEvent targetEvent = mApp.getActiveEvent();

        if (targetEvent == null) {
            return;
        }

        try {
            PrireRoDatabase database = targetEvent.getEventDatabase();
            if (database == null) {
                if (mApp.getDeviceServer() == null) {
                    return;
                }

                // Opening failures are rethrown wrapped in a LocalDbException with a fixed code
                // and message key.
                String dbName = PrireRoApi.getEventLocalDatabaseName(targetEvent);

                try {
                    database = mApp.getDeviceServer().openDatabase(dbName, true);
                    targetEvent.setDeviceDatabase(database);
                } catch (DatabaseAccessException e) {
                    throw new LocalDbTask.LocalDbException(1481, "general.operation_failed", e);
                }
            }
            ReplSettings settings;
            try {
                // A replsettings doc that cannot be read falls back to default values instead of
                // ending the load.
                settings = database.get(ReplSettings.class, "replsettings");
            } catch (DatabaseOperationException e) {
                Timber.w("Unable to load replsettings doc in the db, use default values");
                settings = ReplSettings.newInstanceWithDefaultValues();
            }
            // The remote URL, node db id and bulk-get flag are not recorded on this path, so the
            // next load sees the URL as changed and queues a flush.
            if (mReplSettings == null) {
                mReplSettings = settings;
                return;
            }

            // Check for replication type change (continuous / pull / push)
            boolean replTypeChanged = !mReplSettings.getType().equals(settings.getType());

            // Check for rcouchSyncEnabled setting change
            boolean rcouchSyncEnabledChanged = mReplSettings.isRcouchSyncEnabled()
                    != settings.isRcouchSyncEnabled();

            // Switching modes stops the streams the new mode no longer uses and records the mode
            // on the event; the queued flush then starts the other set.
            if (rcouchSyncEnabledChanged) {
                if (settings.isRcouchSyncEnabled()) {
                    stopAndRemoveReplicator(ReplStreamType.GLOBAL, mReplicators.get(ReplStreamType.GLOBAL));
                    stopAndRemoveReplicator(ReplStreamType.PERSONAL, mReplicators.get(ReplStreamType.PERSONAL));
                } else {
                    stopAndRemoveReplicator(ReplStreamType.SYNCSTREAM, mReplicators.get(ReplStreamType.SYNCSTREAM));
                }

                targetEvent.setRcouchSyncEnabled(settings.isRcouchSyncEnabled());
            }

            // Check for changes in URL
            String newRemoteDatabase = PrireRoApi.getNodeDatabaseUrl(targetEvent);
            // mRemoteDatabase is updated right away, so only the load that first observes a new
            // URL flushes for it.
            boolean remoteDatabaseChanged = !newRemoteDatabase.equals(mRemoteDatabase);
            mRemoteDatabase = newRemoteDatabase;

            // Check for nodeDbUuid change
            boolean nodeDbChanged = !Objects.equal(
                    targetEvent.getNodeDbUuid(),
                    mNodeDbUuid
            );
            mNodeDbUuid = targetEvent.getNodeDbUuid();

            // Check if bulkDocs configuration changed
            boolean bulkDocsChanged =
                    mBulkGet != targetEvent.getEventManifest().isBulkGetEnabled()
                            || !Objects.equal(mReplSettings.isIgnoreRemoved(), settings.isIgnoreRemoved())
                            || !Objects.equal(mReplSettings.getBatchSize(), settings.getBatchSize());


            // If any of the specified settings changed, flush replications
            if (replTypeChanged
                    || remoteDatabaseChanged
                    || nodeDbChanged
                    || rcouchSyncEnabledChanged
                    || bulkDocsChanged) {
                // The FLUSH is only queued and runs after this message, by which time
                // mReplSettings below holds the new settings. performReplication keeps any
                // replicator that is still alive, so the flush replaces only those that are not
                // alive or must drop continuous mode.
                flushReplications();
            }
            mReplSettings = settings;
            mBulkGet = targetEvent.getEventManifest().isBulkGetEnabled();
        } catch (IOException e) {
            // An IOException ends the load early and keeps the previous settings.
            PrireRoLog.w(TAG, "Failed to load replication settings", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMapper = ObjectMapperFactory.getObjectMapper();

        // Replication work runs on this background-priority looper instead of the main thread.
        mHandlerThread = new HandlerThread("ReplicationHandler", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        replicationHandler = new ReplicationHandler(mHandlerThread.getLooper());

        // Created before any replicator exists, since addReplicator registers the change listener
        // through it.
        mReplicatorsStatus = new ReplicatorsStatus();
        // Persistent errors are reported through ReportingUtils; the listener sits in the static
        // map under a fixed key, so a recreated service replaces it instead of adding another.
        mReplicatorsStatus.addListener(
                "replication-issues-reporter",
                new ReplicatorsStatusListener() {
                    @Override
                    public void onPersistentReplicationError(Throwable error,
                                                             ReplStreamType replicationType) {
                        ReportingUtils.logHandledException(
                                error,
                                "Persistent replication error in " + replicationType.id);
                    }
                }
        );
        // Used by getCurrentReplicationsSummary to force OFFLINE when no network is connected or
        // connecting.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Single thread, so change notifications are handled one at a time in submission order.
        replicationStateChangedNotifierExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped so STOP, sent next, is the next work the handler takes.
        replicationHandler.removeCallbacksAndMessages(null);

        if (onDemandDisposable != null) {
            // Stops an on-demand load still in progress from starting a replication afterwards.
            onDemandDisposable.dispose();
        }

        // Make handler stops all replications, removes callbacks and stops itself
        Message msg = Message.obtain(replicationHandler, ReplicationService.Action.STOP.value);
        // STOP runs on the handler thread, so the replicators are stopped after any message being
        // handled there has finished.
        replicationHandler.sendMessage(msg);

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        PrireRoLog.i(TAG, "Replication Service started: " + this);
        // START_NOT_STICKY: the system does not recreate the service after killing it, and
        // replication is started through startReplication, not here.
        return START_NOT_STICKY;
    }

    public boolean reloadReplicationSettings() {
        return this.replicationHandler.sendEmptyMessage(Action.RELOAD.value);
    }

    /**
     * Runs the replication of the given stream type.
     *
     * @param type   - replication to perform
     * @param action - action that triggered the replication
     */
    protected void runReplication(ReplStreamType type, Action action) {
        // Every type except ON_DEMAND replicates immediately; ON_DEMAND waits for the event's
        // initial load, and until then nothing runs and no next run is scheduled for it.
        if (type != ReplStreamType.ON_DEMAND) {
            performSafeReplication(type, action);
        } else if (mApp.getActiveEvent() != null
                && mApp.getActiveEvent().isInitialLoadCompleted()) {
            // run ondemand replication only after initial load is completed
            performOnDemandReplication(type, action);
        }
    }

    /**
     * Schedule the next replication, it will be performed in a dedicated thread
     * after a randomized delay based on the repeat interval
     *
     * @param type - replications to perform
     */
    protected void scheduleNextReplication(ReplStreamType type) {

        // Get delay to the next run and schedule replication
        int randomSpreadDelay = new Random().nextInt(mReplSettings.getRepeatInterval());
        // The delay is the interval plus a random 0 to interval minus 1 seconds, so types get
        // different delays. Example: interval 60 gives 60 to 119 s, i.e. 60000 to 119000 ms.
        // Random.nextInt throws IllegalArgumentException for an interval of zero or less.
        int baseDelay = mReplSettings.getRepeatInterval();
        long millisDelay = TimeUnit.SECONDS.toMillis(randomSpreadDelay + baseDelay);

        // Create a message for the replication
        Message onceMessage = Message.obtain(replicationHandler, Action.REPLICATE.value, type);

        // Get handler and send message
        Handler handler = this.replicationHandler;
        // After STOP the handler is null and no run is scheduled.
        if (handler != null) {
            handler.sendMessageDelayed(onceMessage, millisDelay);
        } else {
            PrireRoLog.e(TAG, "Unable to scheduleNextReplication: replication thread handler is NULL");
        }

    }

    /**
     * Starts a one-off replication of the given docs; returns null for a null or empty set, when
     * no event is active, or when the built data is invalid.
     */
    public Replication startDocsReplication(Set<String> docIds, ReplStreamType type)
            throws CouchbaseLiteException {
        if (docIds != null && !docIds.isEmpty() && mApp.getActiveEvent() != null) {
            ReplicationData data = ReplicationData.forDocIds(
                    mReplSettings, type, docIds, mApp.getActiveEvent()
            );
            return startReplication(data);
        } else {
            return null;
        }
    }

    /**
     * Unlike startDocsReplication, this passes the set on even when it is empty, leaving validity
     * to ReplicationData.
     */
    protected Replication startOnDemandReplication(ReplStreamType type, Set<String> ondemandDocIds)
            throws Exception {
        ReplicationData data = ReplicationData.forStreamTypeAndDocIds(
                mReplSettings, type, ondemandDocIds, mApp.getActiveEvent()
        );
        return startReplication(data);
    }

    private Replication startReplication(ReplicationData replData) throws CouchbaseLiteException {
        // An invalid data set yields null; addReplicator then stores the empty slot without a
        // change listener.
        if (!replData.isValid()) {
            return null;
        }

        // Get replication
        @SuppressWarnings("unchecked")
        Map<String, Object> replicationParams = mMapper.convertValue(
                replData, Map.class
        );
        // The replication data becomes a plain parameter map through the shared ObjectMapper, and
        // CblCompat builds the replicator from it on the app's Couchbase manager.
        Replication replicator = CblCompat.getReplicator(mApp.getCouchbaseManager(
        ), replicationParams);

        // Auth headers for the active event are set before start, so requests made after start
        // carry them.
        replicator.setHeaders(getAuthHeaders());
        replicator.start();

        return replicator;
    }

    private Map<String, Object> getAuthHeaders() {
        // The cast through the raw Map lets the helper's map be passed as Map<String, Object> to
        // setHeaders.
        return (Map<String, Object>) (Map) NetworkHelper.getServerAuthHeaders(mApp.getActiveEvent());
    }

    /**
     * Start a replication for the given stream type
     *
     * @throws Exception
     */
    protected Replication startReplication(ReplStreamType type) throws Exception {
        ReplicationData data = ReplicationData.forStreamType(
                mReplSettings, type, mApp.getActiveEvent()
        );
        return startReplication(data);
    }

    /**
     * Perform replication in a dedicated replication thread
     *
     * @param type - replications to perform
     */
    protected void performSafeReplication(ReplStreamType type, Action action) {
        // Stream types other than ON_DEMAND need no doc ids, so null is passed.
        performSafeReplication(type, null, action);
    }

    /**
     * Starts a new replicator unless the existing one is still alive and matches the settings
     *
     * @param type      - replications to perform
     * @param ondemndId - IDs of docs for ondemand replication
     */
    protected void performReplication(ReplStreamType type, Set<String> ondemndId) throws Exception {

        // First of all, check if replicator is running.
        Replication replObj = mReplicators.get(type);
        // Marks an existing replicator that must be stopped and replaced.
        boolean cleanStart = false;

        // If replication is running and is continuous, leave it running
        if (replObj != null) {
            // Alive means running and either ACTIVE, or IDLE while continuous, so a one-shot
            // replicator that has gone idle or stopped is replaced on the next run. Example: a
            // finished pull in STOPPED status gets a fresh replicator.
            boolean isAlive = replObj.isRunning()
                    && (replObj.getStatus() == Replication.ReplicationStatus.REPLICATION_ACTIVE
                    || (replObj.isContinuous() &&
                    replObj.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE));

            // Get configured replication type
            boolean continuousStatusRequiresUpdate = replObj.isContinuous()
                    && !ReplicationData.ReplicationType.fromString(mReplSettings.getType()).isContinuous();

            // Stop the replication and perform clean restart if it is not alive or has to be updated
            if (!isAlive || continuousStatusRequiresUpdate) {
                // A continuous replicator is also replaced when the settings no longer ask for a
                // continuous type.
                cleanStart = true;
            }

            if (cleanStart) {
                replObj.stop();
            }
        }

        // Create a new replication object if there is none or the old one was stopped
        if (replObj == null || cleanStart) {
            Replication replication;
            // ON_DEMAND builds its data from the loaded doc ids; every other type uses the stream
            // settings alone.
            if (type != ReplStreamType.ON_DEMAND) {
                replication = startReplication(type);
            } else {
                replication = startOnDemandReplication(type, ondemndId);
            }

            // Registers the new replicator, or a null slot when the data was invalid.
            addReplicator(type, replication);
        }
    }

    /**
     * Perform replication, retrying in 2 seconds if it fails
     *
     * @param type - replications to perform
     */
    protected void performSafeReplication(ReplStreamType type, Set<String> ondemandDocIds, Action action) {

        // Don't fail for unspecified replications, just quit with warning.
        if (type == null || type == ReplStreamType.UNKNOWN) {
            PrireRoLog.e(TAG, "Unsupported ReplStreamType: " + type + ", skipping...");
            return;
        }

        // The pending REPLICATE for this type is removed first, so a successful run leaves a
        // single scheduled run for the type instead of adding another.
        try {
            // Remove the already scheduled replication of this type
            unscheduleNextReplication(type);

            // Replicate
            performReplication(type, ondemandDocIds);

            // Schedule next replication only if current one was performed successfully
            scheduleNextReplication(type);
        } catch (Exception e) {
            // Any exception from building or starting the replicator leads to a REPLICATE retry
            // after 2000 ms instead of the normal interval; the retry carries the same type, so
            // the next unschedule for that type removes it too.
            String actionName = "Replication";
            if (action != null) {
                actionName = action.name();
            }
            PrireRoLog.w(TAG, actionName + " failed on " + "Replication's stream type: " + type + " , retrying replication in 2 seconds", e);
            // Retry with custom delay
            Message onceMessage = Message.obtain(replicationHandler, Action.REPLICATE.value, type);
            replicationHandler.sendMessageDelayed(onceMessage, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Unschedule replication, if it exists.
     *
     * @param type - replications to remove from queue
     */
    protected void unscheduleNextReplication(ReplStreamType type) {

        // Remove message from queue
        Handler handler = this.replicationHandler;
        // Handler.removeMessages matches obj by identity, and enum constants are single instances,
        // so every queued REPLICATE for this type is removed.
        if (handler != null) {
            handler.removeMessages(Action.REPLICATE.value, type);
        } else {
            PrireRoLog.e(TAG, "Unable to unscheduleNextReplication: replication thread handler is NULL");
        }
    }

    /**
     * Make request to replicate immediately
     *
     * @param ids - replication log IDs (from {@link ReplStreamType}), if none provided replicate all
     */
    public void flushReplications(List<String> ids) {

        // Make sure there is replication handler
        Handler handler = this.replicationHandler;
        if (handler == null) {
            PrireRoLog.e(TAG, "Unable to flush replication: replication thread handler is null");
            return;
        }

        // Send a message to replication handler
        Message msg = handler.obtainMessage(Action.FLUSH.value);
        Bundle data = new Bundle();
        if (ids != null) {
            // The FLUSH case reads these ids back from the bundle; a null list leaves them out,
            // and both a null and an empty list flush every type of the current mode.
            data.putStringArray("ids", ids.toArray(new String[ids.size()]));
        }
        msg.setData(data);
        msg.sendToTarget();
    }

    public enum Action {
        /**
         * The values serve as Message.what codes and must stay distinct, since from returns the
         * first match.
         */
        FLUSH(1), RELOAD(2), REPLICATE(3), START(4), STOP(5);

        /**
         * Linear scan; returns null when no action has this code.
         */
        public static @Nullable
        Action from(int value) {
            for (Action item : values()) {
                if (item.value == value) {
                    return item;
                }
            }

            return null;
        }

        Action(int value) {
            this.value = value;
        }

        public int value;
    }

    /**
     * Posts START, which loads the settings and then queues a full flush.
     */
    public void startReplication() {
        Message message = replicationHandler.obtainMessage(Action.START.value);
        message.sendToTarget();
    }

    /**
     * Maps Couchbase replication statuses to a priority used when combining several replicators:
     * OFFLINE 3 outranks ACTIVE 2, which outranks STOPPED 1 and IDLE 0, and UNDEFINED is -1.
     */
    public enum EventSyncStatus {
        REPLICATION_IDLE(Replication.ReplicationStatus.REPLICATION_IDLE, 0),
        REPLICATION_STOPPED(Replication.ReplicationStatus.REPLICATION_STOPPED, 1),
        REPLICATION_ACTIVE(Replication.ReplicationStatus.REPLICATION_ACTIVE, 2),
        REPLICATION_OFFLINE(Replication.ReplicationStatus.REPLICATION_OFFLINE, 3),
        UNDEFINED(null, -1);

        private final Replication.ReplicationStatus replicationStatus;
        private final int statusPriority;

        /**
         * A null status matches UNDEFINED's null status, and any other status without a constant
         * also falls through to UNDEFINED.
         */
        public static EventSyncStatus from(Replication.ReplicationStatus status) {
            for (EventSyncStatus it : EventSyncStatus.values()) {
                if (it.getReplicationStatus() == status) {
                    return it;
                }
            }

            return UNDEFINED;
        }

        EventSyncStatus(Replication.ReplicationStatus replicationStatus, int statusPriority) {
            this.replicationStatus = replicationStatus;
            this.statusPriority = statusPriority;
        }

        public Replication.ReplicationStatus getReplicationStatus() {
            return replicationStatus;
        }

        /**
         * Strict comparison, so equal priorities return false, e.g. IDLE against IDLE.
         */
        public boolean hasHigherPriority(EventSyncStatus otherStatus) {
            return this.statusPriority > otherStatus.statusPriority;
        }
    }

    /**
     * Snapshot of a replicator's last error and progress, taken on each change event, used to tell
     * an error that keeps recurring without progress from one that still moves forward.
     */
    private static class ErrorReplicationData {
        /**
         * An error counts as persistent only after more than this minute, 60000 ms, has passed
         * since the stored snapshot with the same trace.
         */
        private static final long PERSISTENT_ERROR_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);

        public final Throwable error;
        /**
         * Taken from SystemClock.elapsedRealtime, which keeps counting during sleep and ignores
         * wall clock changes.
         */
        private final long errorTimeSinceBoot;
        private final int docsToReplicate;
        public final boolean anyDocLoaded;

        private ErrorReplicationData(Throwable error, long errorTimeSinceBoot,
                                     int docsToReplicate, boolean anyDocLoaded) {
            this.error = error;
            this.errorTimeSinceBoot = errorTimeSinceBoot;
            this.docsToReplicate = docsToReplicate;
            this.anyDocLoaded = anyDocLoaded;
        }

        public static ErrorReplicationData from(Replication replication) {
            Throwable error = replication.getLastError();
            // Remaining work is changes seen minus changes completed. Example: 120 changes with 80
            // completed leave 40 docs, and anyDocLoaded is true.
            int docsToReplicate = replication.getChangesCount()
                    - replication.getCompletedChangesCount();
            boolean anyDocLoaded = replication.getCompletedChangesCount() != 0;
            long errorTimeSinceBoot = SystemClock.elapsedRealtime();

            return new ErrorReplicationData(
                    error,
                    errorTimeSinceBoot,
                    docsToReplicate,
                    anyDocLoaded
            );
        }

        private @Nullable
        StackTraceElement[] getStackTrace() {
            if (error == null) {
                return null;
            }

            return error.getStackTrace();
        }

        public boolean hasError() {
            return error != null;
        }

        /**
         * True when there is no earlier record, or when fewer docs remain than in that record and
         * at least one doc has loaded; this decides whether the stored record is replaced.
         * Example: 40 left against a stored 50, with docs loaded, returns true.
         */
        public boolean hasLessDocToReplicate(ErrorReplicationData lastError) {
            return lastError == null
                    || (docsToReplicate < lastError.docsToReplicate && anyDocLoaded);
        }

        /**
         * Both snapshots must carry an error with equal stack traces, this one more than a minute
         * newer, with no fewer docs left and at least one remaining. Example: stored at 100000 ms
         * with 40 left, now 170000 ms with 40 left gives true, since 170000 > 160000; with 0 left
         * it gives false.
         */
        public boolean isPersistentError(ErrorReplicationData lastError) {
            if (!hasError()) {
                return false;
            }

            return lastError != null && lastError.hasError()
                    && Arrays.equals(getStackTrace(), lastError.getStackTrace())
                    && errorTimeSinceBoot > (lastError.errorTimeSinceBoot + PERSISTENT_ERROR_INTERVAL_MILLIS)
                    && docsToReplicate >= lastError.docsToReplicate
                    && docsToReplicate != 0;
        }
    }

    /**
     * Combined progress and status over all non-null replicators, built by
     * getCurrentReplicationsSummary.
     */
    private static class ReplicationsSummary {
        private final int replicatedDocs;
        private final int totalDocs;
        private final EventSyncStatus eventSyncStatus;
        private final boolean isContinuous;

        public boolean anyDocLoaded() {
            return replicatedDocs != 0;
        }

        private ReplicationsSummary(int replicatedDocs, int totalDocs,
                                    EventSyncStatus eventSyncStatus, boolean isContinuous) {
            this.replicatedDocs = replicatedDocs;
            this.totalDocs = totalDocs;
            this.eventSyncStatus = eventSyncStatus;
            this.isContinuous = isContinuous;
        }
    }

    /**
     * This class holds the states of the service's replications, including errors.
     */
    public class ReplicatorsStatus {
        protected final String TAG = ReplicatorsStatus.class.getSimpleName();

        /**
         * Starts as ACTIVE, so the first summary with any other status triggers
         * onEventSyncStatusChanged.
         */
        protected EventSyncStatus currentEventSyncStatus = EventSyncStatus.REPLICATION_ACTIVE;
        /**
         * The inner maps are keyed by StackTraceElement[]; arrays use identity hashing, so a
         * new error's trace is first resolved to an existing key with equal contents.
         */
        protected Map<ReplStreamType, Map<StackTraceElement[], ErrorReplicationData>> lastReplicationErrors
                = new HashMap<>();

        /**
         * Called on whichever thread the replicator uses; the work is submitted to the single
         * notifier thread, so error tracking and listener calls run one at a time in event order.
         */
        private final Replication.ChangeListener changeListener = new Replication.ChangeListener() {
            @Override
            public void changed(final Replication.ChangeEvent event) {
                final Replication replication = event.getSource();
                final ReplStreamType type = ReplStreamType.from(CblCompat.getReplicationID(replication));

                // STOP shuts the executor down, and submitting to a shut-down executor would be
                // rejected, so the state is checked first.
                if (!replicationStateChangedNotifierExecutor.isShutdown()) {
                    replicationStateChangedNotifierExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            trackPersistentReplicationError(type, replication);
                            notifyReplicationRelatedListeners(type, replication);
                        }
                    });
                } else {
                    PrireRoLog.w(TAG, "Unable to notify replication state's change after service is down: " + type + ", state: " + replication.getStatus());
                }
            }
        };

        /**
         * Keeps, per stream type and stack trace, the last snapshot that showed progress. Since a
         * record is replaced only when fewer docs remain, its time stays where progress stopped,
         * and the same error repeating for over a minute without progress is reported to every
         * listener. An event that is not both erroring and online clears the type's history once
         * any doc has loaded.
         */
        private void trackPersistentReplicationError(ReplStreamType type, Replication replication) {
            Map<StackTraceElement[], ErrorReplicationData> lastReplicationErrorsForType
                    = lastReplicationErrors.get(type);
            if (lastReplicationErrorsForType == null) {
                lastReplicationErrorsForType = new HashMap<>();
                lastReplicationErrors.put(type, lastReplicationErrorsForType);
            }

            ErrorReplicationData currentErrorReplicationData = ErrorReplicationData.from(replication);
            StackTraceElement[] traceKey = findStackTraceKey(
                    lastReplicationErrorsForType, currentErrorReplicationData.getStackTrace());
            ErrorReplicationData lastErrorReplicationData = lastReplicationErrorsForType.get(
                    traceKey
            );
            boolean hasError = currentErrorReplicationData.hasError();
            boolean nowOnline = NetworkHelper.isOnline();

            if (hasError && nowOnline) {
                if (!currentErrorReplicationData.isPersistentError(lastErrorReplicationData)) {
                    if (currentErrorReplicationData.hasLessDocToReplicate(lastErrorReplicationData)) {
                        lastReplicationErrorsForType.put(
                                traceKey,
                                currentErrorReplicationData
                        );
                    }
                } else {
                    // The stored record is not replaced here, so each later event that still
                    // qualifies reports the error again.
                    for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                        singleListener.onPersistentReplicationError(
                                currentErrorReplicationData.error,
                                type
                        );
                    }
                }
            } else if (currentErrorReplicationData.anyDocLoaded) {
                // Removes every trace for this type, so tracking starts over from the next error.
                lastReplicationErrors.remove(type);
            }
        }

        private @Nullable
        StackTraceElement[] findStackTraceKey(Map<StackTraceElement[], ErrorReplicationData> map,
                                              @Nullable StackTraceElement[] trace) {
            // Linear scan by content; returns the matching stored array, or the new trace itself
            // when none matches, which then becomes the key if it is stored.
            for (StackTraceElement[] key : map.keySet()) {
                if (Arrays.equals(key, trace)) {
                    return key;
                }
            }
            return trace;
        }

        /**
         * Synchronized on this status object, while mListeners is static and shared; putting an
         * existing key replaces the earlier listener.
         */
        public synchronized void addListener(String key, ReplicatorsStatusListener listener) {
            mListeners.put(key, listener);
        }

        public EventSyncStatus getCurrentEventSyncStatus() {
            return currentEventSyncStatus;
        }

        /**
         * Sums progress over non-null replicators and keeps the highest-priority status. Example:
         * one ACTIVE and one IDLE replicator give ACTIVE. A replicator error while NetworkHelper
         * reports offline forces OFFLINE, and so does the lack of a connected or connecting active
         * network.
         */
        public ReplicationsSummary getCurrentReplicationsSummary() {
            EventSyncStatus eventSyncStatus = EventSyncStatus.REPLICATION_IDLE;
            int replicatedDocs = 0;
            int totalDocs = 0;
            boolean isContinuous = false;

            for (Replication replication : mReplicators.values()) {
                if (replication == null) {
                    continue;
                }

                replicatedDocs += replication.getCompletedChangesCount();
                totalDocs += replication.getChangesCount();
                isContinuous |= replication.isContinuous();
                EventSyncStatus currentStatus = EventSyncStatus.from(replication.getStatus());

                if (currentStatus.hasHigherPriority(eventSyncStatus)) {
                    eventSyncStatus = currentStatus;
                }

                if (replication.getLastError() != null && !NetworkHelper.isOnline()) {
                    eventSyncStatus = EventSyncStatus.REPLICATION_OFFLINE;
                }
            }

            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting();

                // Checked after the loop, so no connection overrides whatever status the
                // replicators gave.
                if (!isConnected) {
                    eventSyncStatus = EventSyncStatus.REPLICATION_OFFLINE;
                }
            }

            return new ReplicationsSummary(
                    replicatedDocs,
                    totalDocs,
                    eventSyncStatus,
                    isContinuous
            );
        }

        public Map<ReplStreamType, Replication> getReplicators() {
            return ReplicationService.this.mReplicators;
        }

        /**
         * Runs on the notifier thread. Every change reaches the listeners first; then the combined
         * status is recomputed, and listeners hear of it only when it differs from the last one.
         */
        @WorkerThread
        public void notifyReplicationRelatedListeners(ReplStreamType type, Replication replication) {
            for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                singleListener.onSingleReplicationStatusChanged(type, replication);
            }

            ReplicationsSummary replicationsSummary = getCurrentReplicationsSummary();

            if (currentEventSyncStatus != replicationsSummary.eventSyncStatus) {
                currentEventSyncStatus = replicationsSummary.eventSyncStatus;

                for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                    singleListener.onEventSyncStatusChanged(currentEventSyncStatus);
                }
            }

            // Counts as complete when docs have loaded and the combined status is no higher than
            // STOPPED, i.e. IDLE, STOPPED or UNDEFINED.
            boolean replCompletedAndOneOrMoreDocsLoaded =
                    replicationsSummary.anyDocLoaded()
                            && !currentEventSyncStatus.hasHigherPriority(
                            EventSyncStatus.REPLICATION_STOPPED);
            // A continuous set that has loaded docs but shows OFFLINE is also treated as complete.
            boolean possibleReplCompletedTransientlyOffline = replicationsSummary.isContinuous
                    && replicationsSummary.anyDocLoaded()
                    && currentEventSyncStatus == EventSyncStatus.REPLICATION_OFFLINE;

            if (replCompletedAndOneOrMoreDocsLoaded || possibleReplCompletedTransientlyOffline) {

                PrireRoEvent activeEvent = mApp.getActiveEvent();

                // On first completion the mandatory docs are checked and the flag is set before
                // the Me doc is saved. Listeners hear onAllReplicationsFinished only after the
                // save succeeds, and a failed save clears the flag so a later event tries again.
                if (!activeEvent.isInitialReplicationCompleted()) {
                    try {
                        validateMandatoryDocsExistence();  // throws if some mandatory doc is missing

                        activeEvent.setInitialReplicationCompleted(true);

                        MeDoc.get()
                                .flatMapCompletable(MeDoc::save)
                                .subscribe(
                                        () -> {
                                            for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                                                singleListener.onAllReplicationsFinished();
                                                // Runs inside the listener loop, so the error
                                                // history stays when no listeners are registered.
                                                lastReplicationErrors.clear();
                                            }
                                        },
                                        e -> {
                                            activeEvent.setInitialReplicationCompleted(false);
                                            PrireRoLog.w(TAG, "Failed to save Me doc", e);
                                        }
                                );
                    } catch (IOException e) {
                        // A missing mandatory doc leaves the flag unset, so the check repeats on
                        // the next qualifying event.
                        PrireRoLog.w(TAG, "Some mandatory docs are missing, replication falsely marked as completed. Ignoring... ", e);
                    }
                } else {
                    // Once the initial replication is complete, every qualifying event notifies
                    // the listeners again.
                    for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                        singleListener.onAllReplicationsFinished();
                    }
                }
            }

            // Progress goes out only once any doc has completed, e.g. 80 of 120.
            if (replicationsSummary.anyDocLoaded()) {
                for (ReplicatorsStatusListener singleListener : mListeners.values()) {
                    singleListener.onProgressChanged(
                            replicationsSummary.replicatedDocs,
                            replicationsSummary.totalDocs
                    );
                }
            }
        }

        public void removeListener(String key) {
            mListeners.remove(key);
        }

        /**
         * One shared listener instance serves every replicator, and it recovers the stream type
         * from each event's replication id.
         */
        public void setUpChangeListener(ReplStreamType type, Replication replication) {
            replication.addChangeListener(changeListener);
        }

        /**
         * Checks that the mandatory docs exist in the event's device database,
         * throws if any of them is missing.
         */
        @WorkerThread
        public void validateMandatoryDocsExistence() throws IOException {
            PrireRoEvent activeEvent = mApp.getActiveEvent();
            PrireRoDatabase eventDatabase = activeEvent.getDeviceDatabase();

            // The loaded docs are discarded; what matters is whether each get succeeds.
            eventDatabase.get(ConfigDocument.class, "config");

            eventDatabase.get(NavDoc.class, "nav_spotman");

            eventDatabase.get(Map.class, "i18n");

            // The home navigation doc checked depends on the manifest: nav_home when it has a home
            // blocks config, nav_home1 otherwise.
            if (activeEvent.getEventManifest().getHomeBlocksConfig() != null) {
                eventDatabase.get(NavDoc.class, "nav_home");
            } else {
                eventDatabase.get(NavDoc.class, "nav_home1");
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Works only for clients in the same process, which receive the service object itself.
         */
        public ReplicationService getService() {
            return ReplicationService.this;
        }
    }
}
