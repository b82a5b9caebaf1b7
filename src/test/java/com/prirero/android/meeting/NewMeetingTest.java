/*
 * Fills the new-meeting form: a participant picked from the search, title, location, a date and
 * time from the platform pickers, and a duration from a list dialog. It then taps create. It polls
 * the event's documents for the stored meeting and checks its times in seconds, location and
 * participant ids. It then reopens the nav with JSON built from that meeting, waits until the form
 * shows it, deletes it through the confirm dialog, and polls until no document has its id.
 */
package com.prirero.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.modules.meeting.NewMeetingNavUi;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.ui.views.PrireRoEditText;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The new-meeting nav of the activated seed event: a participant found through the node's
 * participant search, title, location, date, time and duration; create runs the nav's action
 * script, which stores the meeting; opened again with that meeting, delete runs the same script,
 * which removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMeetingTest {

    @Test
    public void createAMeetingThenDeleteIt() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NewMeetingNavUi nav = (NewMeetingNavUi) AppHarness.openNav(scenario, "nav_t_newmeeting");
            PrireRoEditText participants = nav.getView().findViewById(R.id.participantsAutoCompleteContainer);
            // pick types "bo", waits for the suggestion, then fires the field's item-click
            // listener.
            Meetings.pick(scenario, participants.getEditText(), "bo", "Bob Example");
            scenario.onActivity(a -> {
                text(nav, R.id.titleTextInput).setText("Plan review");
                text(nav, R.id.locationTextInput).setText("Room 5");
                nav.getView().findViewById(R.id.dateTextInput).performClick();
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // DatePickerDialog months start at 0, so 0 is January; DateTime at 696 counts
                // months from 1.
                date.updateDate(2030, 0, 15);
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            });
            // The time picker is awaited after the date's positive button, since it may appear
            // only then.
            TimePickerDialog time = AppHarness.waitFor(scenario, 5, "the time picker", a ->
                    ShadowDialog.getLatestDialog() instanceof TimePickerDialog ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
            scenario.onActivity(a -> {
                time.updateTime(10, 30);
                time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                nav.getView().findViewById(R.id.durationTextInput).performClick();
            });
            DialogFragment durations = AppHarness.waitFor(scenario, 5, "the durations", a ->
                    (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("duration_picker"));
            scenario.onActivity(a -> {
                ListView list = ((AlertDialog) durations.getDialog()).getListView();
                // Row 1 of the duration list; the form then reads "1 hour" and the stored end is
                // start + 3600.
                list.performItemClick(list.getChildAt(1), 1, 1);
            });
            // Date and time share one field; the English day and month names rely on the default
            // locale.
            assertEquals("Tue 15 January 10:30", text(nav, R.id.dateTextInput).getText().toString());
            assertEquals("1 hour", text(nav, R.id.durationTextInput).getText().toString());
            assertTrue("create is enabled", nav.getView().findViewById(R.id.createButton).isEnabled());

            scenario.onActivity(a -> nav.getView().findViewById(R.id.createButton).performClick());
            // eventDoc returns the first matching document or null, and waitFor keeps polling
            // while it is null.
            Map<String, Object> meeting = AppHarness.waitFor(scenario, 10, "the stored meeting",
                    a -> AppHarness.eventDoc(d -> "Plan review".equals(d.get("title"))));
            // Joda DateTime in the default time zone, 15 January 10:30, divided by 1000 because
            // the meeting stores seconds.
            long start = new DateTime(2030, 1, 15, 10, 30).getMillis() / 1000;
            assertEquals(start, ((Number) meeting.get("start_time")).longValue());
            assertEquals(start + 3600, ((Number) meeting.get("end_time")).longValue());
            assertEquals("Room 5", meeting.get("location"));
            // Participants are stored only as id maps; p1002 is the id the edit JSON at 704 pairs
            // with the picked name.
            assertEquals(Collections.singletonList(Collections.singletonMap("id", "p1002")), meeting.get("participants"));

            // opened again with the meeting (as its edit link does), the form shows it and deletes it
            String id = (String) meeting.get("_id");
            // The JSON mirrors the stored meeting: the same start seconds, and the duration nested
            // as an object of 3600 seconds.
            NewMeetingNavUi edit = (NewMeetingNavUi) AppHarness.openNav(scenario, "nav_t_newmeeting", "{\"_id\":\"nav_t_newmeeting\",\"meeting_data\":{\"_id\":\""
                    + id + "\",\"title\":\"Plan review\",\"location\":\"Room 5\",\"start_time\":" + start
                    + ",\"timestamp\":0,\"duration\":{\"duration\":3600},\"participants\":[{\"id\":\"p1002\",\"fname\":\"Bob\",\"lname\":\"Example\"}]}}");
            // Returns "" rather than null to tell waitFor the wait is over.
            AppHarness.waitFor(scenario, 5, "the meeting in the form", a ->
                    AppHarness.visibleTexts(edit.getView()).containsAll(Arrays.asList("Plan review", "Bob Example", "1 hour")) ? "" : null);
            scenario.onActivity(a -> {
                // Delete asks for confirmation first; the positive button confirms it.
                edit.getView().findViewById(R.id.deleteButton).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            });
            // Done once no document carries the created meeting's id.
            AppHarness.waitFor(scenario, 10, "the meeting removed", a -> AppHarness.eventDoc(d -> id.equals(d.get("_id"))) == null ? "" : null);
        }
    }

    /**
     * PrireRoEditText wraps the actual input; getEditText returns it.
     */
    private static AutoCompleteTextView text(Fragment nav, int id) {
        return ((PrireRoEditText) nav.getView().findViewById(id)).getEditText();
    }
}
