package com.prirero.android.appscripts;

import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The logout function, as a nav or a script of the activated seed event hands it to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutRemovesTheEventAndLeavesItsScreens() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // Executed on the home fragment, the event's own screen, as a nav or script of the
            // event would.
            scenario.onActivity(activity -> PrireRoUri.parse("prirero://logout").getFunction()
                    .execute(activity.getSupportFragmentManager().findFragmentByTag("home")));
            // the app shows the landing page, or the event list while the me document still
            // lists the event (RemoveEventTask saves it without waiting)
            AppHarness.waitFor(scenario, 30, "the landing page or the event list", activity -> {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Home must be gone and one of the two other screens shown; null keeps the wait
                // polling.
                return fm.findFragmentByTag("home") == null
                        && (fm.findFragmentByTag("landing_fragment") != null || fm.findFragmentByTag("events") != null)
                        ? true : null;
            });
            // The active event is already cleared once the screen has changed.
            assertNull(PrireRoApplication.getInstance().getActiveEvent());
            // The me document is saved without waiting, so removal of the event is polled on its
            // own with its own timeout.
            AppHarness.waitFor(scenario, 30, "the event gone from the device", activity ->
                    MeDoc.getCachedMeDocument().getEvents().values().stream()
                            .noneMatch(event -> "seedevent01".equals(event.getEventId())) ? true : null);
        }
    }
}
