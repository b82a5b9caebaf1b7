/*
 * Opens the meetings nav of the activated seed event and polls its visible texts until the
 * meeting's title appears. It then checks the location, the long date and the hour range, the
 * status badge's tint and the avatar count. The expected date and hours are formatted here with
 * the JVM's default locale and time zone. They match only if the block formats them the same way.
 */
package com.prirero.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The seed meeting (stubs/server/seed/docs/meeting_team.json) as a meeting block of the meetings
 * nav, whose script makes a block of each meeting document: title, date, start and end time,
 * location, the status badge, and an avatar for each participant.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingBlockTest {

    @Test
    public void theMeetingBlockShowsTheMeeting() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment nav = AppHarness.openNav(scenario, "nav_t_meetings");
            // Polled, because the block is built by the nav's script after the nav opens.
            List<String> texts = AppHarness.waitFor(scenario, 10, "the meeting block", a -> {
                List<String> t = AppHarness.visibleTexts(nav.getView());
                return t.contains("Team sync") ? t : null;
            });
            // The trailing _000 turns seconds into milliseconds. The two instants are 3600 s
            // apart, so the range spans one hour.
            Date start = new Date(1893488400_000L);
            Date end = new Date(1893492000_000L);
            // HH is the 24-hour clock; start and end are joined with " - ".
            SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Team sync", "Room 2",
                    DateFormat.getDateInstance(DateFormat.LONG).format(start), hours.format(start) + " - " + hours.format(end))));
            // status "yes": the green badge
            ImageView status = nav.getView().findViewById(R.id.statusImageView);
            // Compares the badge's default tint colour, not its image, with the green resource.
            assertEquals(nav.getResources().getColor(R.color.green), status.getBackgroundTintList().getDefaultColor());
            // The first child of the right-hand layout holds one view per participant.
            ViewGroup avatars = (ViewGroup) ((ViewGroup) nav.getView().findViewById(R.id.rightLinearLayout)).getChildAt(0);
            assertEquals("an avatar per participant", 2, avatars.getChildCount());
        }
    }
}
