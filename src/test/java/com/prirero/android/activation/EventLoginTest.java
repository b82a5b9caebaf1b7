/*
 * Logs in under the "partner" brand with an activation code and the email it was issued to. The
 * test opens the event-login page from the list of login kinds, fills both fields and taps the
 * button, then waits for the home page with the seeded event and person active.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Event login (Activation+, StandardPlus): an activation code with the email it was issued to.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoginTest {

    /**
     * Before each test the rule calls LoginHarness.start and sets the "partner" rebranding, and
     * after the test it sets the rebranding back to "".
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("partner");

    @Test
    public void eventLoginActivatesWithTheCodeAndTheMatchingEmail() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment page = PartnerPages.openPage(scenario, "Event login", "event_login_fragment");
            scenario.onActivity(a -> {
                // The button's label confirms that the list opened the event-login page.
                assertEquals("Event login", ((TextView) page.getView().findViewById(R.id.button)).getText().toString());
                ((TextInputLayout) page.getView().findViewById(R.id.emailTextInput)).getEditText().setText("ada@example.com");
                ((TextInputLayout) page.getView().findViewById(R.id.passwordTextInput)).getEditText().setText("abc123");
                page.getView().findViewById(R.id.button).performClick();
            });
            // Waits for the home fragment, then asserts the active event and person ids.
            PartnerPages.waitForActiveEvent(scenario);
        }
    }
}
