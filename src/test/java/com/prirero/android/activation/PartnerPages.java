package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.testing.AppHarness;

/**
 * Steps of the tests of the stand-in's brand "partner", whose pages are the other login kinds
 * (several: the landing button lists them). The app runs as that brand, as a universal app does
 * once rebranded. Each test that activates has its own class (JVM): after a first launch in a JVM,
 * the app's static sync handler and replication-service binding belong to that launch.
 */
final class PartnerPages {

    private PartnerPages() {
    }

    /** Landing page -> its button -> the list of login kinds -> the one labelled {@code label}. */
    static Fragment openPage(ActivityScenario<PrireRoActivity> scenario, String label, String tag) {
        LoginHarness.tapLandingButton(scenario);
        Fragment list = LoginHarness.fragment(scenario, "activation_list_page_fragment");
        // The list holds several login kinds. The one clicked is found by its visible label.
        scenario.onActivity(a -> AppHarness.findText(list.getView(), label).performClick());
        return LoginHarness.fragment(scenario, tag);
    }

    /** Types into the form field that the page config names {@code tag}. */
    static void type(Fragment page, String tag, String text) {
        ((TextInputLayout) page.getView().findViewWithTag(tag)).getEditText().setText(text);
    }

    static void waitForActiveEvent(ActivityScenario<PrireRoActivity> scenario) {
        // The home page appears once an event is active. The seeded event and person must be the
        // ones installed.
        LoginHarness.fragment(scenario, "home");
        scenario.onActivity(a -> {
            assertEquals("seedevent01", PrireRoApplication.getInstance().getActiveEvent().getEventId());
            assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        });
    }
}
