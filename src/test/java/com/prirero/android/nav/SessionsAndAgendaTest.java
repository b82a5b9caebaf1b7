/*
 * Checks the sessions and agenda navs by launching PrireRoActivity with the seed event, opening
 * the nav through NavSetup and waiting for texts to appear in its view. The sessions tests page
 * between day tabs in a ViewPager and theme the tab bar through per-device selector blocks,
 * including an empty background color. The agenda tests narrow the rows by choosing a filter in a
 * bottom sheet and then a day in the calendar picker, and show the empty state when no day is
 * enabled.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.ui.views.agenda.CalendarPicker;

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
            // Waiting for one session's title makes sure the pages are filled before the test
            // checks the day titles and track names in the collected texts.
            List<String> texts = NavSetup.waitForText(scenario, nav, "Opening");
            assertTrue(texts.toString(), texts.containsAll(List.of("Day 2026-06-01", "Day 2026-06-02", "Parallel tracks", "Science track")));
            ViewPager pager = nav.getView().findViewById(R.id.pager);
            // setCurrentItem with smooth scroll off moves straight to the second day page, whose
            // session must then appear.
            scenario.onActivity(a -> pager.setCurrentItem(1, false));
            NavSetup.waitForText(scenario, nav, "Closing");
        }
    }

    @Test
    public void everySelectorBlockMatchingTheDeviceThemesTheSessionsTabBar() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // The tab_bar theme has two selector blocks, one for the platform and one for the form
            // factor; both match the test device, and the background comes from the platform
            // block.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_sessions\",\"theme\":{\"tab_bar\":{"
                    + "\"_android\":{\"background_color\":\"#1565C0\"},\"_phone\":{\"font_color\":\"#FFFFFF\"}}}}");
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_sessions");
            NavSetup.waitForText(scenario, nav, "Opening");
            View tabs = nav.getView().findViewById(R.id.tabs);
            assertTrue(String.valueOf(tabs.getBackground()), tabs.getBackground() instanceof ColorDrawable);
            // The six-digit color is expected back fully opaque, with 0xFF in the alpha byte.
            assertEquals(0xFF1565C0, ((ColorDrawable) tabs.getBackground()).getColor());
        }
    }

    @Test
    public void aSessionsTabBarWithAnEmptyBackgroundColorStillShowsTheDays() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // An empty background_color must not stop the sessions nav from rendering its day
            // pages.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_sessions\",\"theme\":{\"tab_bar\":{\"background_color\":\"\"}}}");
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_sessions");
            assertTrue(NavSetup.waitForText(scenario, nav, "Opening").contains("Day 2026-06-01"));
        }
    }

    @Test
    public void agendaShowsTheDaysRowsNarrowedByTheChosenFilterAndDay() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // Scripts and the event theme are set up before the nav opens, so the agenda is built
            // with both in place.
            NavSetup.enableAppScripts();
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_agenda");
            assertTrue(nav instanceof AgendaNavFragment);
            assertTrue(NavSetup.waitForText(scenario, nav, "Quantum basics").contains("Painting light"));

            // the filters bottom sheet: choose the arts track
            scenario.onActivity(a -> a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0));
            // The filters sheet is shown asynchronously, so the test waits, with 5 as the limit,
            // for a dialog under its tag.
            DialogFragment sheet = AppHarness.waitFor(scenario, 5, "the filters sheet", a ->
                    (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("agenda_filter_dialog"));
            // The sheet lives in its own dialog window, so the Arts label is searched in that
            // window's decor view, not the activity's.
            scenario.onActivity(a -> AppHarness.findText(sheet.getDialog().getWindow().getDecorView(), "Arts").performClick());
            // After the filter, waiting for the arts session and checking the other is gone shows
            // the rows were narrowed.
            assertFalse(NavSetup.waitForText(scenario, nav, "Painting light").contains("Quantum basics"));

            // the day picker: Tuesday has no arts session
            CalendarPicker picker = nav.getView().findViewById(R.id.flCalendar);
            // The parent of the Tue label, the cell that holds it, gets the click rather than the
            // label itself.
            scenario.onActivity(a -> ((View) AppHarness.findText(picker, "Tue").getParent()).performClick());
            // The arts filter stays on after the day changes, so Tuesday shows the no-match
            // message.
            NavSetup.waitForText(scenario, nav, "No matching sessions");
        }
    }

    @Test
    public void agendaWithNoEnabledDayShowsItsEmptyStateWhoseIconIsBlank() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.applyEventTheme(scenario);
            // The days source is an inline enum holding one day with enabled false, and no_content
            // has an empty icon and a label.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_agenda\",\"agenda_days_ds\":{\"type\":\"enum\","
                    + "\"source\":{\"selected_day_index\":0,\"days\":[{\"date\":1,\"day_of_week\":\"Mon\",\"month\":\"Jun\","
                    + "\"enabled\":false}]}},\"no_content\":{\"icon\":\"\",\"label\":\"Nothing planned\"}}");
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_agenda");
            NavSetup.waitForText(scenario, nav, "Nothing planned");
            // With an empty icon name the empty state's image is not shown while its label is.
            assertFalse(nav.getView().findViewById(R.id.noDataImage).isShown());
        }
    }
}
