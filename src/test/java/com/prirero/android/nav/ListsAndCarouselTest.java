/*
 * Tests three nav screens of the seed event: a carousel, a blocks list, and a list grouped under
 * sticky headers. NavSetup launches the event and opens each nav by id, and waitForText returns
 * the nav's visible texts once a wanted text appears. The carousel test pages and taps a slide.
 * The blocks list test adds news to the event database and fires the refresh listener, then runs a
 * search in two columns. The grouped list test reads header titles straight from the adapter and
 * narrows the rows through the filter screen, whose choice survives going back to the list.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;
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
 * The carousel, the blocks list with pull to refresh, and a list grouped under sticky headers and
 * narrowed by the filter screen. Only one test in the class may open the filter screen: its
 * stores are static.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsAndCarouselTest {

    @Test
    public void carouselShowsTheCurrentSlidesTextsAndItsLastSlideTapRunsTheNavEvent() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_carousel");
            assertTrue(nav instanceof CarouselNavFragment);
            NavSetup.waitForText(scenario, nav, "Welcome aboard");
            ViewPager pager = nav.getView().findViewById(R.id.pager);
            // Switching pages without animation, on the main thread, makes the second slide
            // current at once.
            scenario.onActivity(a -> pager.setCurrentItem(1, false));
            // The first slide's text must be gone, which shows that only the current page's texts
            // are counted.
            assertFalse(NavSetup.waitForText(scenario, nav, "Find your way").contains("Welcome aboard"));
            // Climbs from the slide's text to its parent and taps the image beside it. That tap
            // must open the nav_t_enum fragment.
            scenario.onActivity(a -> ((View) AppHarness.findText(nav.getView(), "Find your way").getParent())
                    .findViewById(R.id.image).performClick());
            NavSetup.waitForFragment(scenario, "nav_t_enum");
        }
    }

    @Test
    public void blocksListShowsItsBlocksAndPullToRefreshLoadsNewOnes() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.enableAppScripts();
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_blocks_list");
            assertTrue(nav instanceof BlocksListNavFragment);
            NavSetup.waitForText(scenario, nav, "Doors open at eight");

            // the organiser posts news; the user pulls the list down
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            // Adds a news item to the list held in the news_feed document. The list must be
            // mutable, even though the new item itself is an immutable Map.of. blockingGet waits
            // for the write to finish before the refresh runs.
            Map<String, Object> feed = db.get(Map.class, "news_feed");
            ((List<Object>) feed.get("news")).add(Map.of("id", "n2", "title", "Lunch moved", "body", "Now at noon."));
            db.updateR(feed).blockingGet();
            SwipeRefreshLayout pull = nav.getView().findViewById(R.id.swipeRefreshLayout);
            // Reads the layout's private mListener through reflection and calls onRefresh on it,
            // which is what a finished pull gesture triggers.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            scenario.onActivity(a -> ((SwipeRefreshLayout.OnRefreshListener) getField(listener, pull)).onRefresh());
            // After the refresh the new item shows, and the earlier block is still listed.
            assertTrue(NavSetup.waitForText(scenario, nav, "Lunch moved").contains("Doors open at eight"));
        }
    }

    @Test
    public void blocksListInTwoColumnsRunsASearch() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.enableAppScripts();
            NavSetup.applyEventTheme(scenario);
            // Opens the same nav with two portrait columns and a search field, overriding its
            // stored settings through the link's parameters.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_blocks_list\",\"columns_portrait\":2,\"searchable\":true}");
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_blocks_list");
            NavSetup.waitForText(scenario, nav, "Doors open at eight");
            // The search item exists only once the toolbar menu is built, so the lambda returns
            // null until then.
            SearchView search = AppHarness.waitFor(scenario, 5, "the search field", a -> {
                MenuItem item = a.getMainToolbar().getMenu().findItem(R.id.menu_search);
                return item == null ? null : (SearchView) item.getActionView();
            });
            // the search keeps the list's scroll position first, one per column
            scenario.onActivity(a -> search.setQuery("Doors", true));
            NavSetup.waitForText(scenario, nav, "Doors open at eight");
        }
    }

    @Test
    public void groupedListGathersRowsUnderTheirHeaderAndItsFilterNarrowsItToTheChosenValue() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_list_grouped");
            List<String> texts = NavSetup.waitForText(scenario, nav, "Linus Pauling");
            // Exactly these three rows, in this order, are visible.
            assertEquals(List.of("Grace Hopper", "Marie Curie", "Linus Pauling"), texts);
            RecyclerView list = nav.getView().findViewById(R.id.list);
            // The headers are bound per row. Rows 0 and 1 share "Speaker" and row 2 falls under
            // "Host".
            assertEquals(List.of("Speaker", "Speaker", "Host"), List.of(header(list, 0), header(list, 1), header(list, 2)));

            // the filter screen offers the roles found in the rows; a tick is kept by the screen
            scenario.onActivity(a -> a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0));
            // The filter screen is tagged with the nav id plus "-filter".
            FilterFragment filters = (FilterFragment) NavSetup.waitForFragment(scenario, "nav_t_list_grouped-filter");
            assertTrue(NavSetup.waitForText(scenario, filters, "Host").containsAll(List.of("Role", "Speaker")));
            ExpandableListView choices = filters.getView().findViewById(R.id.filters_list);
            scenario.onActivity(a -> {
                View host = AppHarness.findText(choices, "Host");
                // performItemClick needs the row that is a direct child of the list, so the loop
                // climbs from the text view up to it.
                while (host.getParent() != choices) {
                    host = (View) host.getParent();
                }
                choices.performItemClick(host, choices.getPositionForView(host), 0);
                // The adapter maps each group to its ticked child positions. Ticking Host records
                // group 0, child 0.
                assertEquals("{0=[0]}", ((FilterExpandableAdapter) choices.getExpandableListAdapter()).getCheckedPositions().toString());
                a.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_done, 0);
            });
            // done saves the choice and goes back to the list, which now shows the hosts only
            Fragment back = NavSetup.waitForFragment(scenario, "nav_t_list_grouped");
            // Waits until the hosts show and the speakers have gone. The visible texts must then
            // be exactly the one host.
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
        // Builds and binds a header holder for the given position, as the decoration does. This
        // reads the title without depending on what is drawn on screen.
        StickyHeaderAdapter adapter = (StickyHeaderAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    private static Object getField(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // Rethrows as an unchecked error so the read can be used inside a lambda.
            throw new AssertionError(e);
        }
    }
}
