package com.prirero.android.nav;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.SpotManNavFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            Fragment home = NavSetup.waitForFragment(scenario, "home");
            assertTrue(home instanceof BlocksNavFragment);
            List<String> texts = NavSetup.waitForText(scenario, home, "Welcome to the Seed Event");
            assertTrue(texts.toString(), texts.contains("Opening at 09:00, keynote at 10:00."));

            Fragment menu = NavSetup.waitForFragment(scenario, "spotman");
            assertTrue(menu instanceof SpotManNavFragment);
            NavSetup.waitForText(scenario, menu, "Info");
            scenario.onActivity(a -> {
                ViewGroup content = menu.getView().findViewById(R.id.content);
                // each menu entry is a container that its source fills with the row
                View infoRow = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
                assertTrue(infoRow.performClick());
            });
            Fragment info = NavSetup.waitForFragment(scenario, "nav_t_enum");
            assertTrue(info instanceof EnumNavFragment);
        }
    }
}
