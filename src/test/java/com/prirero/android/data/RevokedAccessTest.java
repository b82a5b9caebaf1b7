package com.prirero.android.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3 and 5: after an activation the directory service is asked again; when it answers that the
 * person's app access is revoked, the event is removed (its activation revoked at the node, its
 * local databases deleted) and the app goes back to the event list.
 */
@RunWith(RobolectricTestRunner.class)
public class RevokedAccessTest {

    @Test
    public void revokedAccessRemovesTheEvent() {
        AppHarness.useDevice();
        // This code's event is one the directory service later answers as revoked.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC789")) {
            // 60 seconds for the activation and then the removal; the list counts only when
            // resumed with no event active, since it can show before the removal ends.
            Fragment events = AppHarness.waitFor(scenario, 60, "the event list after the removal", activity -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("events");
                return shown != null && shown.isResumed() && PrireRoApplication.getInstance().getActiveEvent() == null
                        ? shown : null;
            });
            System.out.println("After removal: " + AppHarness.visibleTexts(events.getView()));
            scenario.onActivity(activity -> {
                assertNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
                // No event or account stays in the cached me document.
                assertFalse("no event stays installed", MeDoc.getCachedMeDocument().hasEventsOrAccounts());
            });
        }
    }
}
