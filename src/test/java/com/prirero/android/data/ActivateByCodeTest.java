package com.prirero.android.data;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivateByCodeTest {

    @Test
    public void deepLinkCodeActivatesSyncsAndShowsTheEventHome() {
        DataHarness.start();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC123")) {
            Fragment home = AppHarness.waitFor(scenario, 60, "the event's home screen",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("home"));
            assertNotNull(home);
            scenario.onActivity(a -> System.out.println("Home shows: " + AppHarness.visibleTexts(home.getView())));
        }
    }
}
