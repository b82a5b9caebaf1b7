/*
 * Checks what the partner brand's login forms refuse, each reached through PartnerPages.openPage
 * under the "partner" rebranding. The public form keeps its button disabled until its mandatory
 * fields are filled, then refuses an entry that matches no registration. The member form marks a
 * missing last name and then refuses the member. The event login refuses a code paired with
 * another email. The refusals are read from the error dialog, and the button's state from the
 * drawable resource of its background.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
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

import java.util.Arrays;
import java.util.List;

/**
 * What the partner brand's login kinds need and refuse: a public form's mandatory fields and one
 * that matches no registration, the third party's fields and one who is no member, an event login
 * whose email is not the code's.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoginRulesTest {

    /**
     * Resets the me document and applies the "partner" rebranding before each test, and clears the
     * rebranding after it.
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("partner");

    /**
     * Shared with EmailLoginRulesTest. It returns the visible texts of the first fragment, in
     * getFragments order, whose tag starts with "error_dialog" and whose dialog exists, retrying
     * until one appears or the limit of 30 is reached.
     */
    static List<String> errorDialog(ActivityScenario<PrireRoActivity> scenario) {
        return AppHarness.waitFor(scenario, 30, "the error dialog", activity -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A tag match alone is not enough, because the fragment can be added before its
                // Dialog is created.
                if (f.getTag() != null && f.getTag().startsWith("error_dialog") && ((DialogFragment) f).getDialog() != null) {
                    return AppHarness.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
            return null;
        });
    }

    /**
     * Robolectric's shadow records which drawable resource the background was inflated from, and
     * the tests use that as the button's enabled state.
     */
    private static int buttonDrawable(Fragment page) {
        return shadowOf(page.getView().findViewById(R.id.button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void publicFormNeedsItsMandatoryFieldsAndARegistration() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = PartnerPages.openPage(scenario, "Register", "public_login");
            scenario.onActivity(a -> {
                PartnerPages.type(form, "email", "ada@example.com");
                // With only the email filled in, the button still has the disabled background.
                assertEquals("the last name is still missing", R.drawable.button_disabled, buttonDrawable(form));
                PartnerPages.type(form, "lname", "Lovelace");
                // Email and last name are enough, because the company field is left empty and the
                // button still turns enabled.
                assertEquals("the company is optional", R.drawable.button_enabled, buttonDrawable(form));
                form.getView().findViewById(R.id.button).performClick();
            });
            // The same email that PublicLoginTest registers with, but a different last name,
            // matches no registration and gives error 1601.
            assertEquals(Arrays.asList("The event could not be activated. Please try again or contact the organizer. (Error 1601).", "OK"),
                    errorDialog(scenario));
        }
    }

    @Test
    public void thirdPartyLoginNeedsItsFieldsAndAMember() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = PartnerPages.openPage(scenario, "Member login", "third_party_login");
            scenario.onActivity(a -> {
                PartnerPages.type(form, "member_email", "ada@example.com");
                // Tapping continue with the last name empty marks that field rather than posting
                // the form.
                form.getView().findViewById(R.id.continueButton).performClick();
                TextInputLayout lname = form.getView().findViewWithTag("member_lname");
                assertEquals("This field is required", String.valueOf(lname.getError()));
                PartnerPages.type(form, "member_lname", "Lovelace");
                form.getView().findViewById(R.id.continueButton).performClick();
            });
            // ThirdPartyLoginTest succeeds with the same email, so the different last name is what
            // makes this member refused.
            assertEquals(Arrays.asList("These member details were not accepted (Error 1704).", "OK"), errorDialog(scenario));
        }
    }

    @Test
    public void eventLoginWithAnotherPersonsEmailIsRefused() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment page = PartnerPages.openPage(scenario, "Event login", "event_login_fragment");
            scenario.onActivity(a -> {
                ((TextInputLayout) page.getView().findViewById(R.id.emailTextInput)).getEditText().setText("bob@example.com");
                ((TextInputLayout) page.getView().findViewById(R.id.passwordTextInput)).getEditText().setText("ABC123");
                // This email is not the one the code was issued to, unlike in EventLoginTest.
                page.getView().findViewById(R.id.button).performClick();
            });
            assertEquals("the node refuses the pax field (2105)",
                    Arrays.asList("The information you entered does not match our records. (Error 2105).", "OK"), errorDialog(scenario));
        }
    }
}
