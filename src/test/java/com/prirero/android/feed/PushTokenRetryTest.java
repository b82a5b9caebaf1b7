/*
 * Registers a push token across two app runs for the same event. The first activation happens
 * before any token exists, so the test waits for storage to mark a retry and checks that nothing
 * was registered. A token then arrives and the active event is cleared. On the second launch the
 * event is opened again from the event list, which should register the token, store the
 * registration and clear the retry mark.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.firebase.PrireRoFirebaseMessagingService;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.pushtoken.PushTokenStorage;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push token registration that the node refused is sent again when the event opens next.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRetryTest {

    @Test
    public void failedRegistrationIsRetriedWhenTheEventOpensAgain() {
        // One storage object and the event captured in the first run serve the checks in both
        // runs.
        PushTokenStorage storage = new PushTokenStorage();
        PrireRoEvent event;
        // the push service has handed no token yet: the node refuses the registration
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            event = PrireRoApplication.getInstance().getActiveEvent();
            AppHarness.waitFor(scenario, 10, "the failed registration kept for a retry",
                    activity -> storage.hasRetry(event) ? Boolean.TRUE : null);
            assertNull(storage.getRequestPushTokenInPreferences(event));
        }
        // The token arrives between the runs, so only the retry in the second run can register it.
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onNewToken("token-1");
        // the app starts again later, in a new process: no event is open
        PrireRoApplication.getInstance().setActiveEvent(null);

        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // the event list; the person opens the event again
            View row = AppHarness.waitFor(scenario, 10, "the event's row", activity -> {
                Fragment events = activity.getSupportFragmentManager().findFragmentByTag("events");
                View list = events == null || events.getView() == null ? null : events.getView().findViewById(R.id.recycler_view);
                View title = list == null ? null : AppHarness.findText(list, "Seed Event");
                while (title != null && !title.hasOnClickListeners()) {
                    title = (View) title.getParent();
                }
                return title;
            });
            row.performClick();
            // First waits for a stored registration, then for hasRetry to turn false; either wait
            // failing tells which half of the retry did not happen.
            AppHarness.waitFor(scenario, 30, "the token registered on the retry",
                    activity -> storage.getRequestPushTokenInPreferences(event));
            AppHarness.waitFor(scenario, 5, "the retry mark cleared",
                    activity -> storage.hasRetry(event) ? null : Boolean.TRUE);
        }
    }
}
