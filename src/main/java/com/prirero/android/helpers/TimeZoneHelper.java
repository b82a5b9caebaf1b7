/*
 * Resolves the device time zone and the active event's time zone as Joda DateTimeZone values, and
 * their offsets in milliseconds. The event zone is read from the application's active event.
 */
package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public final class TimeZoneHelper {

    public static DateTimeZone getDeviceTimeZone() {
        // Converts the default java.util.TimeZone id into the matching Joda zone.
        return DateTimeZone.forID(TimeZone.getDefault().getID());
    }

    public static long getDeviceTimeZoneOffset() {
        return getDeviceTimeZoneOffset(System.currentTimeMillis());
    }

    public static DateTimeZone getEventTimeZone() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // The event doc's zone is used only when the manifest has a time-zone configuration and
        // the doc sets a zone. Otherwise the config doc's zone is returned, which may be null.
        if (event.getEventManifest().getEventTimezoneConfiguration() != null && event.getEventDoc().getEventTimeZone() != null) {
            return event.getEventDoc().getEventTimeZone();
        }
        return event.getConfigDoc().getEventTimeZone();
    }

    public static long getEventTimeZoneOffset() {
        DateTimeZone eventTimeZone = getEventTimeZone();
        // With no event zone, falls back to the device offset at the current time.
        if (eventTimeZone != null) {
            return eventTimeZone.getOffset(System.currentTimeMillis());
        } else {
            return getDeviceTimeZoneOffset();
        }
    }

    public static boolean hasEventTimeZone() {
        return getEventTimeZone() != null;
    }

    public static long getDeviceTimeZoneOffset(long millis) {
        return getDeviceTimeZone().getOffset(millis);
    }

    public static long getEventTimeZoneOffset(long millis) {
        // Unlike the no-argument form, this one has no device fallback.
        return getEventTimeZone().getOffset(millis);
    }

    private TimeZoneHelper() {
    }
}
