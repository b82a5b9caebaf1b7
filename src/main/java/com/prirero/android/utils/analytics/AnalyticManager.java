/*
 * Routes analytics events to registered services after checking for a null event or empty name and
 * honouring the activated person's do-not-track flag. Plain events are tracked at once. A timed
 * event is a start/stop pair matched by hashCode: the first add starts a time label and an equal
 * second add reports the elapsed duration. A single pending event waits until the next new timed
 * event starts and is then reported with its elapsed time. Nothing reaches a service until
 * startServices fills the service list, and stopServices empties it again.
 */
package com.prirero.android.utils.analytics;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.AnalyticEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.PendingEvent;
import com.prirero.android.utils.analytics.events.TimedEvent;
import com.prirero.android.utils.analytics.properties.TimedProperty;
import com.prirero.android.utils.analytics.services.AnalyticService;
import com.prirero.android.utils.analytics.services.MixpanelAnalyticService;

import java.util.ArrayList;

public class AnalyticManager {

    private static final String TAG = AnalyticManager.class.getSimpleName();
    /**
     * At most one pending event waits at a time.
     */
    private PendingEvent pendingEventToFetch;
    /**
     * Running timed events keyed by hashCode; an entry's presence means its timer has started.
     */
    private SparseArray<AnalyticEvent> analyticEvents = new SparseArray<>();
    private ArrayList<AnalyticService> analyticServices = new ArrayList<>();
    private MixpanelAnalyticService mixpanelAnalyticService = null;
    private boolean allServicesStarted;

    private AnalyticManager() {
        mixpanelAnalyticService = new MixpanelAnalyticService();
    }

    public static AnalyticManager getInstance() {
        return AnalyticManagerSingleton.INSTANCE;
    }

    private void addImmediately(Event event) {
        track(event);
    }

    private void addPendingEvent(PendingEvent event) {

        // Only the first pending event is kept and timed; another add while one waits is dropped,
        // though add still returns true.
        if (pendingEventToFetch == null) {
            pendingEventToFetch = event;
            TimeHelper.saveTimeLabel(String.valueOf(event.hashCode()));
        }
    }

    private void addTimedEvent(TimedEvent event) {
        Integer hashCode = event.hashCode();
        // On a first sighting, any waiting pending event is reported before the new timer starts.
        // On a second sighting, the entry is removed and its duration is tracked.
        if (analyticEvents.indexOfKey(hashCode) < 0) {
            flushPendingEventEventually();
            analyticEvents.put(hashCode, event);
            TimeHelper.saveTimeLabel(String.valueOf(hashCode));
        } else {
            TimedEvent timedEvent = (TimedEvent) analyticEvents.get(hashCode);
            analyticEvents.delete(hashCode);
            trackTimedEvent(timedEvent);
        }
    }

    public boolean add(Event event) {
        boolean eventAdded = false;

        if (isCompliant(event) && !isDoNotTrack()) {
            eventAdded = true;
            addImmediately(event);
        }
        return eventAdded;
    }

    public boolean add(TimedEvent event) {
        boolean eventAdded = false;

        if (isCompliant(event) && !isDoNotTrack()) {
            eventAdded = true;
            addTimedEvent(event);
        }
        return eventAdded;
    }

    public boolean add(PendingEvent event) {
        boolean eventAdded = false;

        if (isCompliant(event) && !isDoNotTrack()) {
            eventAdded = true;
            addPendingEvent(event);
        }
        return eventAdded;
    }

    private void flushPendingEventEventually() {

        if (pendingEventToFetch != null) {
            trackPendingEvent(pendingEventToFetch);
            pendingEventToFetch = null;
        }
    }

    private boolean trackPendingEvent(PendingEvent analyticEvent) {
        // Integer division by 1000: for example, 2500 becomes 2 and 999 becomes 0, and a zero
        // duration means the event is not tracked.
        long duration = TimeHelper.removeTimeLabel(String.valueOf(analyticEvent.hashCode())) / 1000;
        boolean success = false;

        if (analyticEvent.getProperty() != null && duration != 0) {
            ((TimedProperty) analyticEvent.getProperty()).setDuration(duration);
            track((Event) analyticEvent);
            success = true;
        }

        return success;
    }

    private boolean isCompliant(Event event) {
        boolean compliant = true;
        if (event == null) {
            PrireRoLog.w(TAG, "AnalyticEvent is NULL");
            compliant = false;
        } else if (event.getEventName().isEmpty()) {
            PrireRoLog.w(TAG, "AnalyticEvent Name is empty");
            compliant = false;
        }

        return compliant;
    }

    private void populateServices() {
        // Appends without clearing the list first; only stopServices empties it.
        analyticServices.add(mixpanelAnalyticService);
    }

    public void purgeAllAnalyticsEvents() {
        // Running timed events and the waiting pending event are discarded without being reported.
        analyticEvents.clear();
        pendingEventToFetch = null;
    }

    private void track(Event analyticInfo) {
        // No service receives anything until startServices has populated this list.
        for (AnalyticService service : analyticServices) {
            service.track(analyticInfo);
        }
    }

    private void trackTimedEvent(TimedEvent timedEvent) {
        long duration = TimeHelper.removeTimeLabel(String.valueOf(timedEvent.hashCode())) / 1000;
        if (timedEvent.getProperty() != null && duration != 0) {
            ((TimedProperty) timedEvent.getProperty()).setDuration(duration);
            track(timedEvent);
        }
    }

    @VisibleForTesting
    public void setMixpanelAnalyticService(MixpanelAnalyticService mixpanelAnalyticService) {
        this.mixpanelAnalyticService = mixpanelAnalyticService;
    }

    @VisibleForTesting
    public void setAnalyticServices(ArrayList<AnalyticService> analyticServices) {
        this.analyticServices = analyticServices;
    }

    public boolean startServices(Context context) {
        boolean servicesActivated = false;
        // With a null context nothing is started, false is returned and allServicesStarted keeps
        // its previous value.
        if (context != null) {

            allServicesStarted = true;

            populateServices();
            // Stops starting further services after the first failure.
            for (AnalyticService service : analyticServices) {
                allServicesStarted = allServicesStarted && service.startService(context);
            }
            servicesActivated = allServicesStarted;
        }
        return servicesActivated;
    }

    public boolean stopServices() {
        boolean servicesDeactivated = true;

        for (AnalyticService service : analyticServices) {
            // As in startServices, && skips the remaining stopService calls after the first false.
            // The list is cleared regardless, so the next startServices begins empty.
            servicesDeactivated = servicesDeactivated && service.stopService();
        }

        analyticServices.clear();
        return servicesDeactivated;
    }

    private boolean isDoNotTrack() {
        PrireRoEvent prireRoEvent = PrireRoApplication.getInstance().getActiveEvent();
        // With no active event or no activated person, tracking is allowed.
        if (prireRoEvent != null && prireRoEvent.getActivatedPerson() != null) {
            return prireRoEvent.getActivatedPerson().isDoNotTrack();
        }
        return false;
    }

    public boolean isAllServicesStarted() {
        return allServicesStarted;
    }

    private static class AnalyticManagerSingleton {
        /**
         * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
         * initialization makes that creation happen once across threads.
         */
        private static final AnalyticManager INSTANCE = new AnalyticManager();
    }
}
