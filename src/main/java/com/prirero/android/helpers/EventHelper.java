/*
 * Delivers callbacks once a given event is the application's active event and its data is
 * initialized. onActiveEvent runs a callback at once if the requested event equals the active one
 * and that event is initialized; otherwise it queues the callback in a static multimap keyed by
 * the event. informActiveEvent marks an event initialized, then removes and runs every callback
 * queued under an equal key. Callbacks queued for an event fire only after informActiveEvent is
 * called for it.
 */
package com.prirero.android.helpers;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collection;

public final class EventHelper {
    private EventHelper() {}

    /**
     * Keys match through PrireRoEvent equality, and an ArrayListMultimap keeps duplicates, so
     * registering the same callback twice runs it twice.
     */
    private static Multimap<PrireRoEvent, OnEventActiveCallBack> onActiveEventCallbacks = ArrayListMultimap.create();

    public static void informActiveEvent(PrireRoEvent activeEvent) {
        activeEvent.setEventDataInitialized(true);
        // removeAll takes the callbacks out of the map before they run, so each queued callback
        // fires at most once; with none queued the loop does nothing.
        Collection<OnEventActiveCallBack> callBacks = onActiveEventCallbacks.removeAll(activeEvent);
        for (OnEventActiveCallBack callBack: callBacks) {
            callBack.onEventActive(activeEvent);
        }
    }

    public static boolean isEventActive(String eventId, String personId) {
        PrireRoApplication application = PrireRoApplication.getInstance();
        PrireRoEvent activeEvent = application.getActiveEvent();
        // Gives false when there is no active event.
        return activeEvent != null && activeEvent.getEventId().equals(eventId) && activeEvent.getPersonId().equals(personId);
    }

    /**
     * Builds a key event from the ids so it matches the active event through PrireRoEvent.equals.
     */
    public static void onActiveEvent(String eventId, String personId, OnEventActiveCallBack onActiveCallback) throws IllegalArgumentException{
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId(eventId);
        event.setPersonId(personId);
        onActiveEvent(event, onActiveCallback);
    }

    public static void onActiveEvent(PrireRoEvent event, OnEventActiveCallBack onActiveCallback) throws IllegalArgumentException{
        // Only the event is checked for null; the callback is not.
        if (event == null) {
            throw new IllegalArgumentException("Not null event is required");
        }
        PrireRoApplication application = PrireRoApplication.getInstance();
        PrireRoEvent activeEvent = application.getActiveEvent();
        // Both conditions must hold for the callback to run synchronously on the caller's thread;
        // an active but uninitialized event still queues it.
        if (event.equals(activeEvent) && activeEvent.isEventDataInitialized()) {
            onActiveCallback.onEventActive(activeEvent);
        } else {
            onActiveEventCallbacks.put(event, onActiveCallback);
        }
    }

    public interface OnEventActiveCallBack {
        void onEventActive(PrireRoEvent activeEvent);
    }
}
