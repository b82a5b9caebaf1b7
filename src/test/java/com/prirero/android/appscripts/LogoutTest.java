package com.prirero.android.appscripts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
    public void logoutRemovesTheEventAndShowsTheLandingPage() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            scenario.onActivity(activity -> PrireRoUri.parse("prirero://logout").getFunction()
                    .execute(activity.getSupportFragmentManager().findFragmentByTag("home")));
            // the removal stops the event's services first, which takes a while on a busy machine
            AppHarness.waitFor(scenario, 30, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            scenario.onActivity(activity -> assertNull(activity.getSupportFragmentManager().findFragmentByTag("home")));
            assertNull(PrireRoApplication.getInstance().getActiveEvent());
            assertFalse(MeDoc.getMeDocSync().getEvents().containsKey("seedevent01"));
        }
    }
}
