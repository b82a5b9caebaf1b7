/*
 * Opens the calendar app's new-event screen, pre-filled from the function's parameters. Text
 * fields go through CouchTyper. start_date and end_date are read as epoch seconds and turned into
 * milliseconds. The url is appended to the notes in the event description. The intent is launched
 * only when some app can handle it; otherwise an error is logged and nothing else happens.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ExportCalendarEvent;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

class AddToCalendarFunction extends PrireRoFunction {
    private static final String titleKey = "title";
    private static final String descriptionKey = "notes";
    private static final String locationKey = "location";
    private static final String allDayKey = "is_all_day";
    private static final String urlKey = "url";
    private static final String startSecondsKey = "start_date";
    private static final String endSecondsKey = "end_date";

    @Override
    public void execute(Fragment fragment) {
        Map<String, Object> params = getParameters();

        String title = CouchTyper.toString(params.get(titleKey));

        String notes = CouchTyper.toString(params.get(descriptionKey));
        String location = CouchTyper.toString(params.get(locationKey));
        // The passed is_all_day parameter value is converted to the all-day flag; absent means false.
        boolean isAllDay = CouchTyper.toBoolean(params.get(allDayKey), false);
        String url = CouchTyper.toString(params.get(urlKey));

        Long time = CouchTyper.toLong(params.get(startSecondsKey));
        // A missing start falls back to the current time. A value of 3600 seconds becomes 3600000
        // ms.
        long startTime = time != null ? TimeUnit.SECONDS.toMillis(time) : DateTime.now().getMillis();

        time = CouchTyper.toLong(params.get(endSecondsKey));
        // The end falls back to now on its own. With both dates missing, the event starts and ends
        // at the same instant.
        long endTime = time != null ? TimeUnit.SECONDS.toMillis(time) : DateTime.now().getMillis();

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, notes + "\n\n" + url)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        // resolveActivity returns null when no installed app accepts the intent. Checking first
        // keeps startActivityForResult from throwing ActivityNotFoundException, and the analytics
        // event counts only launches that happen.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            AnalyticManager.getInstance().add(new ExportCalendarEvent());
            fragment.startActivityForResult(intent, 27083);
        } else {
            Timber.e("Calendar app not found");
        }
    }
}
