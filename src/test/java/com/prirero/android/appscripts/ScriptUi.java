/*
 * Polls the running app through AppHarness.waitFor, with a ten-second limit, for a fragment by its
 * tag or for the texts of the alert on screen. Each check returns null while the item is absent
 * and the found value once it appears, and waitFor hands that value back.
 */
package com.prirero.android.appscripts;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import java.util.List;

/** What the app shows while scripts and functions run. */
final class ScriptUi {

    private ScriptUi() {
    }

    static Fragment landing(ActivityScenario<PrireRoActivity> scenario) {
        return AppHarness.waitFor(scenario, 10, "the landing page",
                activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
    }

    static Fragment fragment(ActivityScenario<PrireRoActivity> scenario, String tag) {
        return AppHarness.waitFor(scenario, 10, "fragment " + tag,
                activity -> activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The texts of the alert the app shows (tag "alert_dialog"), once it shows. */
    static List<String> alertTexts(ActivityScenario<PrireRoActivity> scenario) {
        return AppHarness.waitFor(scenario, 10, "an alert", activity -> {
            DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
            // The alert fragment can be added before its dialog exists or shows, so texts are read
            // from the dialog's window only when all three checks pass.
            return alert == null || alert.getDialog() == null || !alert.getDialog().isShowing() ? null
                    : AppHarness.visibleTexts(alert.getDialog().getWindow().getDecorView());
        });
    }
}
