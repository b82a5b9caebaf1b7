package com.prirero.android.nav;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.models.AppScripts;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.ui.views.agenda.CalendarPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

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

    @Test
    public void agendaShowsTheDaysRowsNarrowedByTheChosenFilterAndDay() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            enableAppScripts();
            scenario.onActivity(PrireRoActivity::themeViews); // as the event list does on leaving
            Fragment nav = NavSetup.openNav(scenario, "nav_t_agenda");
            assertTrue(nav instanceof AgendaNavFragment);
            assertTrue(NavSetup.waitForText(scenario, nav, "Quantum basics").contains("Painting light"));

            // the filters bottom sheet: choose the arts track
            scenario.onActivity(a -> a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0));
            DialogFragment sheet = AppHarness.waitFor(scenario, 5, "the filters sheet", a ->
                    (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("agenda_filter_dialog"));
            scenario.onActivity(a -> find(sheet.getDialog().getWindow().getDecorView(), "Arts").performClick());
            assertFalse(NavSetup.waitForText(scenario, nav, "Painting light").contains("Quantum basics"));

            // the day picker: Tuesday has no arts session
            CalendarPicker picker = nav.getView().findViewById(R.id.flCalendar);
            scenario.onActivity(a -> ((View) find(picker, "Tue").getParent()).performClick());
            NavSetup.waitForText(scenario, nav, "No matching sessions");
        }
    }

    /** The event's manifest from the directory service and its appscripts document, as activation and the sync leave them. */
    private static void enableAppScripts() throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Map<?, ?> record = ObjectMapperFactory.getObjectMapper().readValue(new File("stubs/server/seed/event.json"), Map.class);
        event.setManifest(ObjectMapperFactory.getObjectMapper().convertValue(record.get("manifest"), PrireRoEvent.EventManifest.class));
        AppScripts.INSTANCE.setSources(event.getEventDatabase().get(Map.class, "appscripts"));
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
