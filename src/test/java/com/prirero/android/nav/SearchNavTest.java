/*
 * Opens a search nav through an opennav link whose URL data source carries a {{search_text}}
 * placeholder, then types a query into the toolbar's search field and waits for the found row's
 * text. The typed nav_agenda goes in the placeholder's place, so the URL names a document of the
 * seed event's database under AppHarness.STAND_IN.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search nav sends the typed text to its URL source (here a document of the stand-in's event
 * database, found by its id) and shows a row per result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNavTest {

    @Test
    public void typedSearchShowsTheFoundRow() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.showHome(scenario, "nav_home");
            String url = AppHarness.STAND_IN + "/dbnode-ev-seedevent01/{{search_text}}";
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_search\",\"ds\":{\"type\":\"url\",\"url\":\"" + url + "\"}}");
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_search");
            assertTrue(nav instanceof SearchNavFragment);
            // The search action view exists only once the toolbar and its menu_search item are
            // there, so the probe returns null until then and AppHarness.waitFor keeps idling the
            // looper for up to five seconds.
            SearchView search = AppHarness.waitFor(scenario, 5, "the search field", a -> {
                Toolbar toolbar = a.getMainToolbar();
                MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(R.id.menu_search);
                return item == null ? null : (SearchView) item.getActionView();
            });
            // Passing true submits the query rather than only filling the field, which is what
            // sends it to the URL source.
            scenario.onActivity(a -> search.setQuery("nav_agenda", true));
            NavSetup.waitForText(scenario, nav, "Agenda");
        }
    }
}
