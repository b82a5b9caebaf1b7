/*
 * Each test launches the activity with the seed event through NavSetup, opens one nav by its id
 * and checks the fragment class and the texts or web page it shows. NavSetup.openNav returns the
 * opened fragment, waitForText waits for one text and returns the texts shown, and run executes a
 * raw prirero URL for cases that pass more than an id. findWebView walks the nav's view tree
 * depth-first to reach the web view whose loaded URL the shadow reports.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The most common navs, each opened by prirero://opennav from the seed event's database.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonNavsTest {

    @Test
    public void enumNavShowsItsHeaderAndRows() throws Exception {
        // try-with-resources closes the scenario at the end of each test, even when an assert
        // fails.
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_enum");
            assertTrue(nav instanceof EnumNavFragment);
            // The header text Venue is waited for first; the row titles are then expected among
            // the same texts.
            List<String> texts = NavSetup.waitForText(scenario, nav, "Venue");
            assertTrue(texts.toString(), texts.containsAll(List.of("Practical info", "Opening hours", "Main hall")));
        }
    }

    @Test
    public void listNavShowsARowPerSourceItem() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_list");
            assertTrue(nav instanceof ListNavFragment);
            // There is one row per item in the nav's source, so every expected item must be shown.
            List<String> texts = NavSetup.waitForText(scenario, nav, "Alan Turing");
            assertTrue(texts.toString(), texts.containsAll(List.of("Ada Lovelace", "Keynote", "Panel")));
        }
    }

    @Test
    public void listNavWithAnEmptySourceShowsItsNothingFoundTexts() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_list_empty");
            // The source is empty, so the nav shows the title and message of its empty view
            // instead of rows.
            List<String> texts = NavSetup.waitForText(scenario, nav, "No workshops yet");
            assertTrue(texts.toString(), texts.contains("Check back later."));
        }
    }

    @Test
    public void anEmptyListWhoseButtonHasAnEmptyBackgroundColorStillShowsItsTexts() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // The theme override sets the empty view's button background_color to an empty string;
            // the nav must still open and show both texts.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_list_empty\",\"theme\":{\"empty_view\":{\"button\":{"
                    + "\"background_color\":\"\"}}}}");
            // run only executes the URL, so the fragment is awaited separately by its tag.
            Fragment nav = NavSetup.waitForFragment(scenario, "nav_t_list_empty");
            assertTrue(NavSetup.waitForText(scenario, nav, "No workshops yet").contains("Check back later."));
        }
    }

    @Test
    public void webViewNavLoadsItsUrl() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_webview");
            assertTrue(nav instanceof WebViewNavFragment);
            // The last loaded URL stays null until the page loads, so the wait ends with the URL
            // that the nav is configured to load.
            String url = AppHarness.waitFor(scenario, 10, "the page load", a ->
                    shadowOf(findWebView(nav.getView())).getLastLoadedUrl());
            assertEquals("https://example.com/about.html", url);
        }
    }

    @Test
    public void evalRunsItsScriptInTheWebViewNav() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_webview");
            WebView page = findWebView(nav.getView());
            // The first load is awaited so that the load eval causes afterwards is the last one
            // recorded.
            AppHarness.waitFor(scenario, 10, "the page load", a -> shadowOf(page).getLastLoadedUrl());
            // eval executes on the nav fragment, and its script reaches the web view as a
            // javascript: URL that the shadow records as the last load.
            scenario.onActivity(a -> PrireRoUri.parse("prirero://eval?{\"js\":\"document.title='Hi'\"}").getFunction().execute(nav));
            assertEquals("javascript:document.title='Hi'", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void webViewNavKeepsForeignPagesOutUnlessTheirCallbackLeadsBackToTheApp() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_webview");
            WebView page = findWebView(nav.getView());
            AppHarness.waitFor(scenario, 10, "the page load", a -> shadowOf(page).getLastLoadedUrl());
            scenario.onActivity(a -> {
                // shouldOverrideUrlLoading is true where the page is kept out of the web view
                assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/search?q=talks&callback=show"));
                assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://login.example.org/?callback=http://127.0.0.1:5984/seedevent01/done"));
            });
        }
    }

    @Test
    public void unknownNavTypeOpensNoScreen() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // nav_t_unknown has a nav type the app doesn't know; running it must not throw.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_unknown\"}");
            // the known nav opened after it shows, the unknown one never got a fragment
            NavSetup.openNav(scenario, "nav_t_enum");
            // No fragment was ever added under the unknown nav's id.
            scenario.onActivity(a -> assertNull(a.getSupportFragmentManager().findFragmentByTag("nav_t_unknown")));
        }
    }

    /**
     * Returns the first WebView in depth-first order, the view itself included; with no web view,
     * or a null view, it returns null.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
