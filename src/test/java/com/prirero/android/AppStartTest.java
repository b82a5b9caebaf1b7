/*
 * Launches the launcher activity through AppHarness under Robolectric, waits for the fragment
 * tagged "landing_fragment", then checks that it fills the sync container, shows its button and
 * shows both activation texts.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the launcher activity from the manifest, as Android does, and reads its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLandingPageWithNoEventInstalled() {
        // Try-with-resources closes the scenario, so the activity is torn down even when an
        // assertion fails.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment landing = AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            // onActivity runs the checks on the main thread, where views may be read.
            scenario.onActivity(activity -> {
                assertEquals(landing, activity.getSupportFragmentManager().findFragmentById(R.id.sync_container));
                List<String> texts = AppHarness.visibleTexts(landing.getView());
                // The printed texts help to read a failing text check.
                System.out.println("First screen shows: " + texts);
                assertTrue("the landing page shows its button", landing.getView().findViewById(R.id.button).isShown());
                assertTrue("the landing page greets with the bundled activation texts",
                        texts.contains("Welcome") && texts.contains("Get started"));
            });
        }
    }
}
