package com.prirero.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Puller;
import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.listeners.BeaconsServiceCallBack;
import com.prirero.android.listeners.NotificationServiceCallBack;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.tasks.DirectoryServiceTask;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.PrireRoLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Singleton class for managing instances of {@link ReplicationService} and
 * {@link BeaconsDispatcherService}
 */
public class ServiceManager {

    public final static int ACTION_REQUERY_DS = 1;
    public final static int ACTION_RETRY_REPLICATION = 2;
    public final static long REQUERY_DS_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final String TAG = ServiceManager.class.getSimpleName();
    private static ServiceManager serviceManager;

    private final PrireRoApplication prireRoApplication;
    private ReplicationService replicationService;
    protected BaseAppReloadReceiver configDocUpdateReceiver;
    private BeaconsDispatcherService beaconsDispatcher;
    protected ServiceConnection replicationServiceConnection = new ReplicationServiceConnection();
    protected Set<ReplicationServicesCallBack> replicationServiceCallBacks = new HashSet<>();
    protected Set<NotificationServiceCallBack> notificationServiceCallBacks = new HashSet<>();
    protected Set<BeaconsServiceCallBack> beaconServiceCallBacks = new HashSet<>();
    private boolean isSleeping = true;
    protected DirectoryServiceInquirer directoryServiceInquirer;
    /* determines whether we're replicating a new event at this moment or not. User should not
       be able to interact with any other event than one that is replicated at the moment.
     */
    protected boolean isNewEventReplicating = false;
    private ServiceConnection beaconsDispatcherServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            beaconsDispatcher = ((BeaconsDispatcherService.LocalBinder) serviceBinder).getService();
            for (BeaconsServiceCallBack callBack : beaconServiceCallBacks) {
                callBack.onServiceConnected();
            }
            // Callbacks are one-shot, and they are cleared once the dispatcher is connected.
            beaconServiceCallBacks.clear();
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            beaconsDispatcher = null;
        }
    };

    private ServiceManager() {
        this.prireRoApplication = PrireRoApplication.getInstance();

        // The Handler binds to the Looper of the thread that first calls getInstance. If that
        // thread has no Looper, the inquirer stays null, and starting or stopping the directory
        // service requery does nothing for the life of the singleton.
        final Looper looper = Looper.myLooper();
        if (looper != null) {
            directoryServiceInquirer = new DirectoryServiceInquirer();
        }
    }

    /**
     * Return single instance of ServiceManager
     *
     * @return ServiceManager instance
     */
    public static synchronized ServiceManager getInstance() {
        if (serviceManager == null) {
            serviceManager = new ServiceManager();
        }

        return serviceManager;
    }

    /**
     * If we have an active event, starts replication.
     */
    private void startReplication() {
        if (prireRoApplication.getActiveEvent() == null) {
            return;
        }
        replicationService.startReplication();
    }

    /**
     * Prepare and bind {@link ReplicationService}
     */
    private void startReplicationService() {
        // There must be an active event, since it is dereferenced here without a check. Nothing is
        // started for online-only events or when a live connection already exists.
        if (!prireRoApplication.getActiveEvent().isOnlineOnly() && !isReplServiceConnected()) {
            Intent serviceIntent = new Intent(prireRoApplication, ReplicationService.class);
            // The service is both started and bound, so it keeps running after unbinding until
            // stopService is called in stopReplicationService.
            prireRoApplication.startService(serviceIntent);
            prireRoApplication.bindService(serviceIntent, replicationServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Cancel {@link #directoryServiceInquirer} task
     */
    private void stopDirectoryServiceInquirer() {
        Timber.w("stopDirectoryServiceInquirer ACTION_REQUERY_DS: event exist %s",
                prireRoApplication.getActiveEvent() != null);
        if (directoryServiceInquirer != null) {
            directoryServiceInquirer.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stop/unbind from {@link ReplicationService}
     */
    private void stopReplicationService() {
        if (isReplServiceConnected()) {
            try {
                // Unbinding can throw if the connection is not registered. The failure is logged,
                // and stopService still runs.
                prireRoApplication.unbindService(replicationServiceConnection);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to stop/unbind from ReplicationService");
            }
            prireRoApplication.stopService(new Intent(prireRoApplication, ReplicationService.class));
        }
    }

    /**
     * Add {@link ReplicationServicesCallBack} callback to receive notification about
     * replication service connection
     *
     * @param serviceCallBack callback to notify once the service is connected
     */
    public void addServiceConnectedCallBack(ReplicationServicesCallBack serviceCallBack) {
        // This checks only for a non-null reference. A cleaned-up service still triggers the
        // callback immediately instead of queuing it.
        if (replicationService != null) {
            serviceCallBack.onServiceConnected();
        } else {
            replicationServiceCallBacks.add(serviceCallBack);
        }
    }

    /**
     * CouchDBs certain stream should immediately flush currently waiting replications
     *
     * @param streamType Type of the replication stream to flush
     */
    public void flushReplication(ReplStreamType streamType) {
        // A flush happens only while awake and connected. Otherwise the request is only logged and
        // is not queued for later.
        if (!isSleeping && isReplServiceConnected()) {
            List<String> streamTypesIds = new ArrayList<>();
            streamTypesIds.add(streamType.id);

            replicationService.flushReplications(streamTypesIds);
        } else {
            PrireRoLog.e(TAG, "App's services are sleeping: unable to flush " + streamType);
        }
    }


    /**
     * CouchDBs for all streams should immediately flush currently waiting replications
     *
     */
    public void flushReplications() {
        // A null filter is passed on to ReplicationService as the stream filter.
        flushReplications(null);
    }

    /**
     * Will return the current running beaconsDispatcherService
     *
     * @return Running service or null if there is no running service
     */
    public BeaconsDispatcherService getBeaconsDispatcherService() {
        return beaconsDispatcher;
    }

    /**
     * Return replication settings for given event
     *
     * @return ReplSettings instance
     */
    public ReplSettings getReplicationSettings() {
        // The service must already be bound here, since there is no null check.
        return replicationService.getReplicationSettings();
    }

    /**
     * Get active replicators
     *
     * @return Map of ReplicationType to Replicator
     */
    public Map<ReplStreamType, Replication> getReplicators() {
        // Before the service binds, an empty map is returned rather than null.
        if (replicationService == null) {
            return Collections.emptyMap();
        }
        return replicationService.getReplicators();
    }

    /**
     * Return holder object containing current stream's replication status
     *
     * @return ReplicatorsStatus instance
     */
    public ReplicationService.ReplicatorsStatus getReplicatorsStatus() {
        // Unlike getReplicators, this returns null while unbound, so callers must check for it.
        if (replicationService == null) {
            return null;
        }
        return replicationService.getReplicatorsStatus();
    }

    /**
     * Check if beaconsDispatcherService service is already started
     *
     * @see BeaconsDispatcherService
     */
    public boolean isBeaconsDispatcherStarted() {
        // A bind that is still pending counts as started. During that window
        // isBeaconsDispatcherStopped also returns true, because it looks only at the bound
        // reference.
        return beaconsDispatcher != null || !beaconServiceCallBacks.isEmpty();
    }

    /**
     * Check whether beacons dispatcher is stopped
     *
     * @return true if stopped otherwise false
     */
    public boolean isBeaconsDispatcherStopped() {
        return beaconsDispatcher == null;
    }

    /**
     * Getter for {@link #isNewEventReplicating} field.
     */
    public boolean isNewEventReplicating() {
        return isNewEventReplicating;
    }

    /**
     * A service that has been cleaned up counts as disconnected, even while its reference is still
     * held.
     */
    public boolean isReplServiceConnected() {
        return replicationService != null && !replicationService.isCleanedUp();
    }

    public boolean isSleeping() {
        return isSleeping;
    }

    public void loadConfigDocument(ConfigDocument configDocument) {
        try {
            if (configDocument.isLocalNotificationsEnabled()) {
                NotificationDispatcher.getInstance().reloadLocalNotifications(prireRoApplication,
                        prireRoApplication.getActiveEvent().getConfigDoc());

                ReloadTriggers reloadTriggers = configDocument.getLocalNotificationsReloadTriggers();
                if (reloadTriggers == null) {
                    // With no reload triggers, notifications are reloaded once and no receiver is
                    // registered.
                    return;
                }

                configDocUpdateReceiver = new SimpleDelayedAppReloadReceiver() {
                    @Override
                    protected void onReloadTriggered() {
                        // The receiver can fire after the active event has been cleared, so the
                        // event is checked again before reloading.
                        if (prireRoApplication.getActiveEvent() != null) {
                            NotificationDispatcher.getInstance().reloadLocalNotifications(prireRoApplication,
                                    prireRoApplication.getActiveEvent().getConfigDoc());
                        }
                    }
                };

                LocalBroadcastManager.getInstance(prireRoApplication).registerReceiver(
                        configDocUpdateReceiver,
                        new AppReloadFilter(reloadTriggers)
                );
            }
        } catch (Exception e) {
            // Any failure, including a missing active event, is logged and not thrown to the
            // caller.
            PrireRoLog.e(TAG, "Unable to load configuration document", e);
        }
    }

    /**
     * Starts or stops {@link ReplicationService} depending on whether the active event
     * is online only
     */
    public void onOnlineOnlyChanged() {
        if (prireRoApplication.getActiveEvent().isOnlineOnly()) {
            stopReplicationService();
        } else {
            startReplicationService();
        }
    }

    /**
     * Proxy method for {@link ReplicationService#reloadReplicationSettings()}.
     */
    public void reloadReplicationSettings() {
        // The service must already be bound here, since there is no null check.
        replicationService.reloadReplicationSettings();
    }

    /**
     * Set field {@link #isNewEventReplicating}
     */
    public void setNewEventReplicating(boolean newEventReplicating) {
        isNewEventReplicating = newEventReplicating;
    }

    /**
     * Shut down scheduled replications and tasks
     */
    public void sleep() {
        if (isSleeping) {
            return;
        }
        PrireRoLog.v(TAG, "Switching to sleep mode");
        // The flag is set before the active-event check. With no event, the manager is marked
        // sleeping but no services are stopped.
        isSleeping = true;

        if (prireRoApplication.getActiveEvent() == null) {
            return;
        }

        stopReplicationService();
        stopDirectoryServiceInquirer();
    }

    /**
     * Start {@link BeaconsDispatcherService}
     */
    public void startBeaconsDispatcherService() {
        Intent serviceIntent = new Intent(prireRoApplication,
                BeaconsDispatcherService.class);
        prireRoApplication.startService(serviceIntent);
        prireRoApplication.bindService(serviceIntent,
                beaconsDispatcherServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts changes feed updater.
     */
    public void startChangesFeed() {
        ChangesFeed.getInstance().startChangesFeed();
    }

    /**
     * Prepare and start delayed message {@link #directoryServiceInquirer}, which periodically
     * runs a {@link DirectoryServiceTask}
     */
    public void startDirectoryServiceInquirer() {
        Timber.w("startDirectoryServiceInquirer ACTION_REQUERY_DS: event exist %s",
                prireRoApplication.getActiveEvent() != null);
        if (directoryServiceInquirer != null) {
            // ensure we only have one handler for RE DS request
            stopDirectoryServiceInquirer();
            directoryServiceInquirer.sendEmptyMessageDelayedForDsRequeryInterval();
        }
    }

    /**
     * Start replication of certain {@link ReplStreamType}
     *
     * @param docIds           Document IDs to replicate.
     * @param replicationType  Type of replication we're starting
     *
     * @return A started instance of {@link Replication}
     */
    public Replication startDocsReplication(Set<String> docIds, ReplStreamType replicationType)
            throws CouchbaseLiteException {
        // Online-only events never reach ReplicationService from here, so this branch works even
        // while the service is unbound.
        if (prireRoApplication.getActiveEvent().isOnlineOnly()) {
            /*
                We're returning an empty puller since everything is handled through REST calls when
                in online only mode.

                However we still need to retain the return type in order to use the same interface
                everywhere, so we're returning an empty puller here to fool the compiler when
                assigning a variable.
             */
            try {
                URL url = new URL("http://foo.bar");
                NetworkHelper.PrireRoHttpClientFactory httpClientFactory =
                        new NetworkHelper.PrireRoHttpClientFactory();
                return new Puller(null, url, null, null, false, false, false, 0, httpClientFactory, null);
            } catch (MalformedURLException e) {
                throw new CouchbaseLiteException(e, -1);
            }
        } else {
            // For events that are not online-only, the replication service must already be bound,
            // because replicationService is used without a null check.
            return replicationService.startDocsReplication(docIds, replicationType);
        }
    }

    /**
     * Unbind {@link BeaconsDispatcherService}
     */
    public void stopBeaconsDispatcherService() {
        try {
            prireRoApplication.unbindService(beaconsDispatcherServiceConnection);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to unbind BeaconsDispatcherService", e);
        }
        if (beaconsDispatcher != null) {
            beaconsDispatcher.releaseResourcesAndStopSelf();
        }
        // The reference is cleared so that the dispatcher is reported as stopped and later
        // callbacks wait for a new bind.
        beaconsDispatcher = null;
    }

    public void stopChangesFeed() {
        ChangesFeed.getInstance().stopChangesFeed();
    }

    public void unregisterConfigDocUpdateReceiver() {
        LocalBroadcastManager.getInstance(prireRoApplication)
                .unregisterReceiver(configDocUpdateReceiver);
    }

    /**
     * Fire up {@link ReplicationService} and {@link #directoryServiceInquirer} task
     */
    public void wakeup() {
        if (prireRoApplication.getActiveEvent() == null) {
            return;
        }
        PrireRoLog.v(TAG, "Switching to wake-up mode");

        startReplicationService();
        startDirectoryServiceInquirer();
        // The flag is cleared only after the services are started. With no active event, wakeup
        // returns early and the manager stays sleeping.
        isSleeping = false;
    }

    /**
     * CouchDBs for given streams should immediately flush currently waiting replications
     *
     * @param streamsFilter List of ids of streams to flush; passed on to {@link ReplicationService}
     */
    public void flushReplications(List<String> streamsFilter) {

        if (!isSleeping && isReplServiceConnected()) {
            replicationService.flushReplications(streamsFilter);
        } else {
            PrireRoLog.e(TAG, "App's services are sleeping: unable to flush: " + streamsFilter);
        }

    }

    /**
     * Add {@link BeaconsServiceCallBack} callback to receive notification about
     * about beacons service connection
     *
     * @param serviceCallBack callback to notify once the service is connected
     */
    public void addServiceConnectedCallBack(final BeaconsServiceCallBack serviceCallBack) {
        if (beaconsDispatcher != null) {
            serviceCallBack.onServiceConnected();
        } else {
            beaconServiceCallBacks.add(serviceCallBack);
        }
    }
    /**
     * Handler for scheduling DS request
     */
    private final class DirectoryServiceInquirer extends Handler {

        private boolean isConfigDocAvailable(final PrireRoEvent prireRoEvent) {
            return prireRoEvent != null && prireRoEvent.getConfigDoc() != null;
        }

        /**
         * Processes messages as scheduled in {@link #sendEmptyMessageDelayedForDsRequeryInterval}
         */
        @Override
        public void handleMessage(Message message) {
            // Once the service reference is set it does not change, so this check does not stop a
            // running chain.
            if (prireRoApplication == null) {
                return;
            }

            // A message that arrives after sleep() is discarded, and nothing reschedules it.
            // wakeup() has to start the chain again.
            if (isSleeping) {
                return;
            }

            if (message.what == ACTION_REQUERY_DS) {
                new DirectoryServiceTask().execute();
                // Each handled message schedules the next one, so requeries form a single
                // self-renewing chain. The chain ends when the pending messages are removed, or
                // when a message arrives while sleeping and is dropped without rescheduling.
                sendEmptyMessageDelayedForDsRequeryInterval();
            }
        }

        /**
         * Schedules a DS requery event after a stipulated interval.
         */
        void sendEmptyMessageDelayedForDsRequeryInterval() {
            long delayMillis;
            if (isConfigDocAvailable(prireRoApplication.getActiveEvent())) {

                long requeryDsIntervalInSecs = prireRoApplication.getActiveEvent()
                        .getConfigDoc().getRequeryDsInterval();

                // The config value is in seconds. For example, 300 becomes 300000 ms, which equals
                // the 5 minute default. A value of 0 requeries on the next loop pass.
                delayMillis = TimeUnit.SECONDS.toMillis(requeryDsIntervalInSecs);
            } else {
                delayMillis = REQUERY_DS_INTERVAL_MILLIS;
            }
            // Only ACTION_REQUERY_DS is ever scheduled here, and handleMessage acts only on that
            // code.
            sendEmptyMessageDelayed(ACTION_REQUERY_DS, delayMillis);
        }
    }

    /**
     * CallBack for local service binding on the {@link ReplicationService}
     */
    protected class ReplicationServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            replicationService = ((ReplicationService.LocalBinder) serviceBinder).getService();
            // Replication starts before the waiting callbacks run, so when there is an active
            // event they see it already started.
            startReplication();
            for (ReplicationServicesCallBack callBack : replicationServiceCallBacks) {
                callBack.onServiceConnected();
            }
            // Callbacks fire once. They are cleared after the first connection and are not called
            // again on a later reconnect.
            replicationServiceCallBacks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost, not after a normal unbind.
            replicationService = null;
        }

    }

}
