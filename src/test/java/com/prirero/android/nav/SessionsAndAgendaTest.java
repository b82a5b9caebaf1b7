package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.SessionsNavFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Sessions in day pages, and the agenda with its day picker and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsAndAgendaTest {

    @Test
    public void sessionsNavShowsADayPagePerDayWithItsSessionsAndTracks() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_sessions");
            assertTrue(nav instanceof SessionsNavFragment);
            List<String> texts = NavSetup.waitForText(scenario, nav, "Opening");
            assertTrue(texts.toString(), texts.containsAll(List.of("Day 2026-06-01", "Day 2026-06-02", "Parallel tracks", "Science track")));
            ViewPager pager = nav.getView().findViewById(R.id.pager);
            scenario.onActivity(a -> pager.setCurrentItem(1, false));
            NavSetup.waitForText(scenario, nav, "Closing");
        }
    }
}
