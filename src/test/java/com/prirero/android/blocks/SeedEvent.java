package com.prirero.android.blocks;

import android.view.View;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

/**
 * Opens a screen of the activated seed event as the app opens it, through an opennav function.
 */
final class SeedEvent {

    private SeedEvent() {
    }

    /**
     * Opens nav {@code navId} from the event's home; returns the nav's view once it shows.
     */
    static View openNav(ActivityScenario<PrireRoActivity> scenario, String navId) {
        return AppHarness.openNav(scenario, navId).getView();
    }

    /** Taps the view that shows {@code text}, or the nearest parent that takes taps, as a finger would. */
    static void tap(View root, String text) {
        View view = AppHarness.findText(root, text);
        // The walk climbs parents until a view has a click listener. If no ancestor takes clicks,
        // it ends in an exception, not a silent no-op.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
