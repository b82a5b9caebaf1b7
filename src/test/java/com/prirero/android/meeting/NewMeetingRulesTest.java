package com.prirero.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * The rules of the new-meeting form: the search offers the person themself, but a meeting takes
 * only others; create stays off until every field it needs is set, and without a network a tap on
 * it only tells so.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMeetingRulesTest {

    @Test
    public void onlyOthersJoinAndCreateWaitsForEveryFieldAndTheNetwork() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NewMeetingNavUi nav = (NewMeetingNavUi) AppHarness.openNav(scenario, "nav_t_newmeeting");
            PrireRoEditText participants = nav.getView().findViewById(R.id.participantsAutoCompleteContainer);
            View create = nav.getView().findViewById(R.id.createButton);

            // Ada is the person using the app: offered, but not taken
            Meetings.pick(scenario, participants.getEditText(), "ada", "Ada Example");
            // Picking the user's own suggestion leaves the selection empty.
            assertTrue(nav.getPresenter().getSelectedRecipientIds().isEmpty());
            Meetings.pick(scenario, participants.getEditText(), "cle", "Cleo Example");
            // Only Cleo becomes an entry in the field, so the container holds exactly one child.
            assertEquals(1, ((ViewGroup) participants.findViewById(R.id.prirero_edit_text_container)).getChildCount());

            // title, location and time, but no duration yet
            scenario.onActivity(a -> {
                ((PrireRoEditText) nav.getView().findViewById(R.id.titleTextInput)).getEditText().setText("Catch-up");
                ((PrireRoEditText) nav.getView().findViewById(R.id.locationTextInput)).getEditText().setText("Lobby");
                // Date and time go straight to the presenter, as the pickers would pass them, with
                // no dialogs.
                nav.getPresenter().onDatePicked(new DateTime(), 2030, 5, 3);
                nav.getPresenter().onTimePicked(9, 0);
            });
            // Every other field is set, so only the missing duration can keep create off.
            assertFalse("create waits for a duration", create.isEnabled());
            // 1800 seconds, the thirty minutes of the label.
            scenario.onActivity(a -> nav.onDurationSelected(1800, "30 minutes"));
            assertTrue(create.isEnabled());

            // offline: the tap shows the no-internet dialog and leaves the form as it is
            scenario.onActivity(a -> {
                ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network the tap should only bring up the no-internet dialog.
                shadowOf(connectivity).setActiveNetworkInfo(null);
                create.performClick();
            });
            assertNotNull(AppHarness.waitFor(scenario, 5, "the no-internet dialog",
                    a -> a.getSupportFragmentManager().findFragmentByTag("no_internet_dialog")));
            // The form is still shown after the tap.
            assertEquals(View.VISIBLE, create.getVisibility());
        }
    }
}
