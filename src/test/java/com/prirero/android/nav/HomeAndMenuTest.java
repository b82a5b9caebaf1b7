package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen (a blocks nav) with the spotman menu beside it; a menu row opens its nav.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMenuTest {

    @Test
    public void homeBlocksShowAndTheMenuOpensANav() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.showHome(scenario, "nav_home");
            // The home screen is found by the tag "home", while its nav id is "nav_home"; the menu
            // beside it is tagged "spotman".
            Fragment home = NavSetup.waitForFragment(scenario, "home");
            assertTrue(home instanceof BlocksNavFragment);
            List<String> texts = NavSetup.waitForText(scenario, home, "Welcome to the Seed Event");
            assertTrue(texts.toString(), texts.contains("Opening at 09:00, keynote at 10:00."));

            Fragment menu = NavSetup.waitForFragment(scenario, "spotman");
            assertTrue(menu instanceof SpotManNavFragment);
            NavSetup.waitForText(scenario, menu, "Info");
            // A row tap sends its target as an app-local EXECUTE_PRIRERO_FUNCTION broadcast; no
            // receiver in the tree runs it yet, so the test takes the target and runs it as such
            // a receiver would.
            List<String> targets = new ArrayList<>();
            // Registered before the tap, so the broadcast the click sends has a receiver when it
            // is delivered.
            LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            targets.add(intent.getStringExtra("target"));
                        }
                    }, new IntentFilter("com.prirero.android.EXECUTE_PRIRERO_FUNCTION"));
            scenario.onActivity(a -> {
                ViewGroup content = menu.getView().findViewById(R.id.content);
                // each menu entry is a container that its source fills with the row
                View infoRow = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
                // performClick returns true only when a click listener is attached, so a row with
                // no action fails here rather than at the wait.
                assertTrue(infoRow.performClick());
            });
            // Delivery is not immediate, so this waits; returning null keeps the wait going.
            String target = AppHarness.waitFor(scenario, 5, "the row's target", a -> targets.isEmpty() ? null : targets.get(0));
            assertEquals("prirero://opennav?{\"_id\":\"nav_t_enum\"}", target);
            // Runs the target as the missing receiver would, which opens the nav it names.
            NavSetup.run(scenario, target);
            Fragment info = NavSetup.waitForFragment(scenario, "nav_t_enum");
            assertTrue(info instanceof EnumNavFragment);
        }
    }
}
