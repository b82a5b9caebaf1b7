package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ActivityScenario;
import androidx.viewpager.widget.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.FilterFragment;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.ui.elements.FilterExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

/**
 * A list grouped under sticky headers and narrowed by the filter screen. A class of its own: the
 * filter screen's stores are static, and a JVM is one process.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFiltersTest {

    @Test
    public void groupedListGathersRowsUnderTheirHeaderAndItsFilterNarrowsItToTheChosenValue() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_list_grouped");
            List<String> texts = NavSetup.waitForText(scenario, nav, "Linus Pauling");
            assertEquals(List.of("Grace Hopper", "Marie Curie", "Linus Pauling"), texts);
            RecyclerView list = nav.getView().findViewById(R.id.list);
            assertEquals(List.of("Speaker", "Speaker", "Host"), List.of(header(list, 0), header(list, 1), header(list, 2)));

            // the filter screen offers the roles found in the rows; a tick is kept by the screen
            scenario.onActivity(a -> a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0));
            FilterFragment filters = (FilterFragment) NavSetup.waitForFragment(scenario, "nav_t_list_grouped-filter");
            assertTrue(NavSetup.waitForText(scenario, filters, "Host").containsAll(List.of("Role", "Speaker")));
            ExpandableListView choices = filters.getView().findViewById(R.id.filters_list);
            scenario.onActivity(a -> {
                View host = NavSetup.findText(choices, "Host");
                while (host.getParent() != choices) {
                    host = (View) host.getParent();
                }
                choices.performItemClick(host, choices.getPositionForView(host), 0);
                assertEquals("{0=[0]}", ((FilterExpandableAdapter) choices.getExpandableListAdapter()).getCheckedPositions().toString());
                a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_done, 0);
            });
            // done saves the choice and goes back to the list, which now shows the hosts only
            Fragment back = NavSetup.waitForFragment(scenario, "nav_t_list_grouped");
            assertEquals(List.of("Linus Pauling"), AppHarness.waitFor(scenario, 10, "the hosts only", a -> {
                List<String> shown = AppHarness.visibleTexts(back.getView());
                return shown.contains("Linus Pauling") && !shown.contains("Grace Hopper") ? shown : null;
            }));
            assertEquals("Host", header(back.getView().findViewById(R.id.list), 0));
        }
    }

    /** The sticky header that the list's decoration draws above this row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String header(RecyclerView list, int position) {
        StickyHeaderAdapter adapter = (StickyHeaderAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }
}
