/*
 * Gives scripts date and time helpers: shifting timestamps between zones, formatting them with
 * Joda patterns, and reporting the event's zone ID. Strings and numbers are read as seconds since
 * the epoch, and any other value is cast to Date. convert returns seconds. When either zone is
 * missing, convert uses the event and device offsets from TimeZoneHelper instead.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeZoneHelper;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * JS class that is returned from AppScript context - it provides helper methods for dates and times
 */
public class AsDatetime extends JsAwareObject {

    private static final long serialVersionUID = 1890624279652228700L;

    /**
     * Converts the human readable locale "en_US" into a locale object
     *
     * @param human readable locale format, as "en_US"
     * @return locale object which represents "en_US" locale.
     */

    private Locale stringToLocale(String human) {
        // Splits on underscores and keeps only the first two tokens, so "en_US_POSIX" gives
        // language en and country US, and "en" leaves the country empty.
        StringTokenizer st = new StringTokenizer(human, "_");
        String language = "";
        String country = "";

        if (st.hasMoreTokens()) {
            language = CouchTyper.toString(st.nextElement());
        }
        if (st.hasMoreTokens()) {
            country = CouchTyper.toString(st.nextElement());
        }

        return new Locale(language, country);
    }

    /**
     * Converts a timestamp between time zones.
     *
     * @param datetime the datetime in seconds, or a Date
     * @param oldZone  the old zone
     * @param newZone  the new zone
     * @return the value in seconds.
     */
    public Long convert(Object datetime, Object oldZone, Object newZone) {
        // No input date time. Don't need to convert.
        if (datetime == null) {
            return null;
        }

        long timeInMilliSecondsSinceEpochUTC;
        if (!(datetime instanceof String || datetime instanceof Number)) {
            // Any value that is neither String nor Number is cast directly, so another type throws
            // ClassCastException.
            Date date = (Date) datetime;
            timeInMilliSecondsSinceEpochUTC = date.getTime(); // epoch time in UTC
        } else {
            // Seconds are scaled to milliseconds, e.g. 1000 becomes 1000000.
            timeInMilliSecondsSinceEpochUTC = TimeUnit.SECONDS.toMillis(CouchTyper.toLong(datetime));
        }

        long converted;

        // Both zones must be present; if either is null or undefined, the event-to-device path
        // below runs instead.
        if (!isNullOrUndefined(oldZone) && !isNullOrUndefined(newZone)) {
            DateTimeZone dtzone_ol = DateTimeZone.forID(CouchTyper.toString(oldZone));
            // Both offsets are measured at the same input instant, so a daylight-saving change
            // between the two results is not considered.
            int offset_old = dtzone_ol.getOffset(timeInMilliSecondsSinceEpochUTC);

            // Account for the new zone.
            DateTimeZone dtzone_new = DateTimeZone.forID(CouchTyper.toString(newZone));
            int offset_new = dtzone_new.getOffset(timeInMilliSecondsSinceEpochUTC);

            // For example, an old zone at +2h and a new zone at +5h move the value back by 3
            // hours.
            converted = timeInMilliSecondsSinceEpochUTC + offset_old - offset_new;
        } else {
            // convert the time stamp to UTC assuming event TZ
            converted = timeInMilliSecondsSinceEpochUTC + TimeZoneHelper.getEventTimeZoneOffset(timeInMilliSecondsSinceEpochUTC);
            // The device offset is looked up at the already shifted instant, not at the original
            // one.
            long deviceOffset = TimeZoneHelper.getDeviceTimeZoneOffset(converted);

            // convert the UTC time stamp to device local timezone
            converted = converted - deviceOffset;
        }

        // Truncates to whole seconds, dropping any leftover milliseconds.
        return TimeUnit.MILLISECONDS.toSeconds(converted);
    }

    /**
     * Formats a timestamp.
     *
     * @param datetime the datetime in seconds, or a Date
     * @param format   the format
     * @param zone     the zone
     * @param locale   the locale
     * @return the string
     * @see DateTimeFormat#forPattern(String)
     * @see DateTimeFormatter#withZone(DateTimeZone)
     * @see DateTimeFormatter#withLocale(Locale)
     */
    public String format(Object datetime, Object format, Object zone, Object locale) {

        AbstractInstant converted;

        if (!(datetime instanceof String || datetime instanceof Number)) {
            converted = new DateTime((Date) datetime);
        } else {
            converted = new DateTime(TimeUnit.SECONDS.toMillis(CouchTyper.toLong(datetime)));
        }

        String formatString = CouchTyper.toString(format);

        DateTimeFormatter fmt = null;

        // Zone and locale are applied independently, and whichever is absent keeps Joda's default.
        if (!isNullOrUndefined(zone)) {
            fmt = DateTimeFormat.forPattern(formatString).withZone(
                    DateTimeZone.forID(CouchTyper.toString(zone)));
        }

        if (!isNullOrUndefined(locale)) {
            // Reuses the zoned formatter when one exists, so both settings are kept.
            fmt = (fmt == null ? DateTimeFormat.forPattern(formatString) : fmt).withLocale(
                    stringToLocale(CouchTyper.toString(locale)));
        }

        // Reached only when neither a zone nor a locale was given.
        if (fmt == null) {
            fmt = DateTimeFormat.forPattern(formatString);
        }

        return converted.toString(fmt);
    }

    /**
     * Returns the JODA time zone ID for the timezone of the event
     *
     * @return the time zone ID for the event
     */
    public String getTimezone() {
        DateTimeZone timezone = TimeZoneHelper.getEventTimeZone();
        // Returns an empty string rather than null when no event zone is known.
        return timezone != null ? timezone.getID() : "";
    }
}
