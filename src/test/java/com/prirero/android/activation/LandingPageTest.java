/*
 * With the directory service pointed at an endpoint that cannot answer, the landing page has to
 * use its bundled fallback config. The test waits for that config's Help and Privacy footers, taps
 * the centre footer, waits for the open-source dialog, and then waits until the dialog's text
 * lists Guava. The directory URL is set before launch, so the app's first fetch already fails.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The landing page with no app service to answer: its config from the bundled
 * login_conf_fallback.json, whose open-source footer opens the attributions from licenses.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    @Test
    public void fallbackConfigAndItsAttributionsFooter() {
        LoginHarness.start();
        // Nothing listens there: the activation pages can't be had.
        DirectoryService.setCustomDsUrl("http://127.1:9/ds/api/v1/");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment landing = LoginHarness.fragment(scenario, "landing_fragment");
            // The footers are labelled only once a config is applied, so the centre footer is
            // taken only after both labels are visible.
            TextView foss = AppHarness.waitFor(scenario, 20, "the fallback's footers", a -> {
                List<String> texts = AppHarness.visibleTexts(landing.getView());
                return texts.contains("Help") && texts.contains("Privacy")
                        ? (TextView) landing.getView().findViewById(R.id.center_footer) : null;
            });
            scenario.onActivity(a -> {
                assertTrue(foss.isShown());
                foss.performClick();
            });
            // Both the dialog and its view must exist before the list inside it can be read.
            DialogFragment attributions = AppHarness.waitFor(scenario, 10, "the attributions", a -> {
                DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("open_source_dialog");
                return dialog != null && dialog.getView() != null ? dialog : null;
            });
            List<String> shown = AppHarness.waitFor(scenario, 10, "the listed components", a -> {
                List<String> texts = AppHarness.visibleTexts(attributions.getView());
                // The list may fill in after the dialog appears, so the test waits for an entry
                // that names Guava.
                return texts.stream().anyMatch(t -> t.contains("Guava")) ? texts : null;
            });
            // Prints the listed texts for inspection, and does not assert on them beyond the Guava
            // entry.
            System.out.println("Attributions show: " + shown);
        } finally {
            // Runs in finally, so it happens even when an assertion or a wait fails.
            AppHarness.useStandIn();
        }
    }
}
