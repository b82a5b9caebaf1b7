/*
 * Registers through the partner brand's public form, with the email and last name the server has a
 * registration for, and expects that person's seeded event to become active. The form is reached
 * through the list of login kinds, and its fields are found by the tags the page config gives
 * them.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The public login form (PublicLogin, ActivationFormTask): its fields posted to the stand-in, the
 * registered person's event activates.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicLoginTest {

    /**
     * Resets the me document and applies the "partner" brand before the test, and removes the
     * rebranding afterwards.
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("partner");

    @Test
    public void publicFormActivatesTheRegisteredPerson() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = PartnerPages.openPage(scenario, "Register", "public_login");
            scenario.onActivity(a -> {
                // The description text comes from the page config, so this confirms that the
                // config reached the form.
                assertEquals("Register with your email and last name.",
                        ((TextView) form.getView().findViewById(R.id.descriptionTextView)).getText().toString());
                PartnerPages.type(form, "email", "ada@example.com");
                // This last name matches the registration, and PartnerLoginRulesTest uses a
                // different one to get refused.
                PartnerPages.type(form, "lname", "Example");
                form.getView().findViewById(R.id.button).performClick();
            });
            // Waits for the home page, then checks the seeded event and person ids.
            PartnerPages.waitForActiveEvent(scenario);
        }
    }
}
