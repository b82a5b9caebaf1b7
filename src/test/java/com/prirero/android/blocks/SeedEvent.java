package com.prirero.android.blocks;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.testing.AppHarness;

/**
 * Opens a screen of the seed event (set up on the device as activation leaves it) as the app opens
 * it, through an opennav function.
 */
final class SeedEvent {

    private SeedEvent() {
    }

    /**
     * Waits for the app's first screen, installs the seed event and opens nav {@code navId} on it; returns the nav's view once it shows.
     */
    static View openNav(ActivityScenario<PrireRoActivity> scenario, String navId) throws Exception {
        Fragment root = AppHarness.waitFor(scenario, 10, "the first screen",
                activity -> activity.getSupportFragmentManager().findFragmentById(R.id.sync_container));
        AppHarness.installSeedEvent();
        scenario.onActivity(activity ->
                PrireRoUri.parse("prirero://opennav?{\"_id\":\"" + navId + "\"}").getFunction().execute(root));
        Fragment nav = AppHarness.waitFor(scenario, 10, navId,
                activity -> activity.getSupportFragmentManager().findFragmentByTag(navId));
        return AppHarness.waitFor(scenario, 10, navId + " view", activity -> nav.getView());
    }
}
