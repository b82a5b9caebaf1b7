package com.prirero.android.nav;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.EventTheme;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Sets the seed event up on the device through the app's own classes (its local event database
 * holds the seed documents of stubs/server/seed/docs) and opens navs as the app's functions do.
 */
final class NavSetup {

    /**
     * Only static helpers; never instantiated.
     */
    private NavSetup() {
    }

    /** Launches the app, puts the seed docs into the event's device database and activates it. */
    static ActivityScenario<PrireRoActivity> launchWithSeedEvent() throws Exception {
        AppHarness.useStandIn();
        // the one-second guard against opening the same nav twice is static, and the clock starts
        // over in every test
        new OpenNavFunction().setLastNavDoc(null);
        ActivityScenario<PrireRoActivity> scenario = AppHarness.launch();
        // The landing page, or the event list once an earlier test in this JVM installed the event.
        AppHarness.waitFor(scenario, 10, "the first screen", activity -> {
            FragmentManager fragments = activity.getSupportFragmentManager();
            // Either tag counts as the first screen. The wait ends on the first non-null result,
            // as in every waitFor here.
            return fragments.findFragmentByTag("landing_fragment") != null
                    ? fragments.findFragmentByTag("landing_fragment") : fragments.findFragmentByTag("events");
        });
        // The seed event is installed only once the first screen is up.
        AppHarness.installSeedEvent();
        return scenario;
    }

    /** Runs a prirero:// function on the screen shown now, as a tapped action does. */
    static void run(ActivityScenario<PrireRoActivity> scenario, String uri) {
        // The function runs on the main thread inside onActivity, with the landing fragment passed
        // as its caller.
        scenario.onActivity(activity -> {
            Fragment root = activity.getSupportFragmentManager().findFragmentByTag("landing_fragment");
            PrireRoUri.parse(uri).getFunction().execute(root);
        });
    }

    /** Opens the nav document with this id and waits for its fragment to show. */
    static Fragment openNav(ActivityScenario<PrireRoActivity> scenario, String navId) {
        run(scenario, "prirero://opennav?{\"_id\":\"" + navId + "\"}");
        // The nav's fragment is tagged with its document id, which is the tag waited for here.
        return waitForFragment(scenario, navId);
    }

    /** Waits until the fragment's view shows this text; returns all texts it shows then. */
    static List<String> waitForText(ActivityScenario<PrireRoActivity> scenario, Fragment fragment, String text) {
        try {
            // Returning null keeps the wait going. The result is the list of texts in which this
            // text first appeared.
            return AppHarness.waitFor(scenario, 10, "\"" + text + "\" on " + fragment.getTag(), a -> {
                List<String> texts = AppHarness.visibleTexts(fragment.getView());
                return texts.contains(text) ? texts : null;
            });
        } catch (AssertionError e) {
            // On timeout, rethrows with the texts the view shows at that moment, so the failure
            // lists what was there instead.
            throw new AssertionError(e.getMessage() + "; it shows " + AppHarness.visibleTexts(fragment.getView()));
        }
    }

    /** Waits for the fragment with this tag to have its view. */
    static Fragment waitForFragment(ActivityScenario<PrireRoActivity> scenario, String tag) {
        return AppHarness.waitFor(scenario, 10, tag, activity -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that is found but has no view yet does not end the wait.
            return f != null && f.getView() != null ? f : null;
        });
    }

    /**
     * Shows the home nav and the menu as the sync screen does once the event is loaded: the
     * spotman doc and the home doc come from the event database.
     */
    static void showHome(ActivityScenario<PrireRoActivity> scenario, String homeId) throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // Set on the event before the menu fragment is created below.
        event.setSpotManDoc(event.getEventDatabase().get(SpotManNavDoc.class, "nav_spotman"));
        NavFragment home = NavFragment.createNavFragment(event.getEventDatabase().get(NavDoc.class, homeId));
        // The home nav is shown without its own toolbar.
        home.setOwnToolbar(false);
        scenario.onActivity(activity -> {
            SpotManNavFragment menu = new SpotManNavFragment();
            Fragment first = activity.getSupportFragmentManager().findFragmentByTag("landing_fragment");
            // Whichever first screen launchWithSeedEvent waited for is the one removed.
            if (first == null) {
                first = activity.getSupportFragmentManager().findFragmentByTag("events");
            }
            // Committed now, so "home" and "spotman" are in the fragment manager when this method
            // returns.
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(first)
                    .add(R.id.home_container, home, "home")
                    .add(R.id.menu_container, menu, "spotman")
                    .commitNowAllowingStateLoss();
            // The application is given the menu fragment that was just added.
            PrireRoApplication.getInstance().setSpotManNavFragment(menu);
        });
    }

    /** The event's manifest from the directory service and its appscripts document, as activation and the sync leave them. */
    static void enableAppScripts() throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // The path is relative to the test run's working directory. Only the record's "manifest"
        // field is used.
        Map<?, ?> record = ObjectMapperFactory.getObjectMapper().readValue(new File("stubs/server/seed/event.json"), Map.class);
        event.setManifest(ObjectMapperFactory.getObjectMapper().convertValue(record.get("manifest"), PrireRoEvent.EventManifest.class));
        // The scripts come from the event database's "appscripts" document.
        AppScripts.INSTANCE.setSources(event.getEventDatabase().get(Map.class, "appscripts"));
    }

    /**
     * The event's theme document loaded as the sync does, and the activity themed with it as the
     * event list does when the event opens.
     */
    static void applyEventTheme(ActivityScenario<PrireRoActivity> scenario) throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        ThemeHelper.getInstance().loadEventTheme(new EventTheme(event.getEventDatabase().get(JsonNode.class, "theme"), false));
        // The theme is loaded first, then the activity's views are themed from it.
        scenario.onActivity(PrireRoActivity::themeViews);
    }
}
