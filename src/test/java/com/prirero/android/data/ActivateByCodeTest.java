/*
 * Starts the app from the activation link with code ABC123 and waits until the event's home
 * fragment appears and shows text. It then checks four things: the home sits in the home
 * container, it renders the nav_home document, and the active event and person are seedevent01 and
 * p1001. Each wait polls through AppHarness.waitFor, which keeps asking until its lambda returns
 * something other than null.
 */
package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 1: the activation link's code finds the event's node in the directory service, activates on
 * the node, replicates the event database and opens the event's home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateByCodeTest {

    @Test
    public void activationLinkSyncsTheEventAndOpensItsHome() {
        AppHarness.useDevice();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC123")) {
            // The generous limit covers the whole chain before the home exists: directory lookup,
            // activation on the node and replication.
            Fragment home = AppHarness.waitFor(scenario, 60, "the event's home screen",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("home"));
            List<String> texts = AppHarness.waitFor(scenario, 20, "the home blocks", a -> {
                List<String> shown = AppHarness.visibleTexts(home.getView());
                // An empty list is turned into null so the wait goes on until the home's blocks
                // have rendered, not just until the fragment exists.
                return shown.isEmpty() ? null : shown;
            });
            scenario.onActivity(activity -> {
                // The tagged fragment must also be the one placed in home_container, so a home
                // attached elsewhere would fail here.
                assertEquals(home, activity.getSupportFragmentManager().findFragmentById(R.id.home_container));
                assertEquals("nav_home", ((NavFragment<?, ?>) home).getNavDoc().getId());
                assertEquals("seedevent01", PrireRoApplication.getInstance().getActiveEvent().getEventId());
                assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
            });
            // The visible texts serve as the failure message, so a mismatch shows what the screen
            // actually held.
            assertTrue(texts.toString(), texts.contains("Welcome to the Seed Event"));
        }
    }
}
