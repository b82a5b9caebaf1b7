package com.prirero.android.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The seed event's bottom bar (stubs/server/seed/docs/nav_navigation_bar.json), as the app shows it
 * under the home once the event is activated.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Test
    public void showsItsItemsAndBadgesAndSwitchesNavs() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment bar = AppHarness.waitFor(scenario, 10, "the bottom bar",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("bottom_navigation"));
            View view = AppHarness.waitFor(scenario, 10, "the bar's items", activity ->
                    bar.getView() != null && AppHarness.findText(bar.getView(), "Agenda") != null ? bar.getView() : null);
            // the titles and the first item's badge count; the second one's count is 0, and its
            // empty badge shows as the item asks (display_empty_badge). The second item's icon
            // fails to load (the stand-in doesn't serve its path): the bar shows all the same
            List<String> texts = AppHarness.waitFor(scenario, 10, "the badges", activity -> {
                List<String> t = AppHarness.visibleTexts(view);
                return t.contains("3") ? t : null;
            });
            assertEquals(Arrays.asList("Blocks", "3", "Agenda"), texts);
            View agenda = (View) AppHarness.findText(view, "Agenda").getParent().getParent();
            assertTrue(((android.view.ViewGroup) agenda).getChildAt(1).isShown());

            // tapping an item runs its actions: Agenda opens nav_agenda and becomes the current item
            SeedEvent.tap(view, "Agenda");
            AppHarness.waitFor(scenario, 10, "nav_agenda",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("nav_agenda"));
            AHBottomNavigation navigation = view.findViewById(R.id.bottom_navigation);
            assertEquals(1, (int) AppHarness.waitFor(scenario, 10, "Agenda selected",
                    activity -> navigation.getCurrentItem() == 1 ? 1 : null));
        }
    }
}
