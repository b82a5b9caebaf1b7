/*
 * Checks how the login pages react to bad input and to the directory's refusals. Every test
 * launches PrireRoActivity through AppHarness under the class's rebranding rule. It finds each
 * page by its fragment tag with LoginHarness and types and taps through the AccountLoginTest
 * helpers. It then polls with AppHarness.waitFor until the directory's answer appears as a field
 * error, an alert dialog or the next page. Errors are read from the TextInputLayout wrappers, not
 * from the edit texts inside them. The tests share nothing but the rule, and the sign-up test
 * makes its own address so that runs do not collide.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.helpers.PasswordCheckerHelper;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Rules of account login: a malformed email and a wrong password are refused on their fields;
 * the sign-up page's password rules (strength from the directory, matching passwords) and the
 * directory refusing a weak password; PasswordCheckerHelper's strength on a field; the recover
 * page confirming the address typed on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginRulesTest {

    /**
     * Applied around every test in the class, so each test starts under the branding named
     * "accounts".
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("accounts");

    /**
     * Returns the error set on the TextInputLayout with that id, or null when none is set; callers
     * call toString on it, so they must first be sure an error is showing and that the page's view
     * exists.
     */
    static CharSequence error(Fragment page, int inputId) {
        return ((TextInputLayout) page.getView().findViewById(inputId)).getError();
    }

    @Test
    public void malformedEmailAndWrongPasswordAreRefusedOnTheirFields() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // The address has no domain, so the email page marks its own field as invalid and
            // stays open; the same fragment is reused below.
            Fragment emailPage = AccountLoginTest.typeEmail(scenario, "ada@");
            scenario.onActivity(a -> assertEquals("Enter a valid email address.", error(emailPage, R.id.emailTextInput).toString()));
            scenario.onActivity(a -> {
                AccountLoginTest.type(emailPage, R.id.emailTextInput, "ada@example.com");
                // Only a well-formed address lets the button move on to the password page.
                emailPage.getView().findViewById(R.id.button).performClick();
            });
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            scenario.onActivity(a -> AccountLoginTest.type(passwordPage, R.id.passwordTextInput, "Lovelace1816!"));
            AccountLoginTest.tap(scenario, passwordPage, R.id.button);
            // The lambda returns null until an error is set, which keeps waitFor polling up to its
            // limit of 10; a non-null value ends the wait.
            AppHarness.waitFor(scenario, 10, "the refusal", a -> error(passwordPage, R.id.passwordTextInput) != null ? true : null);
            scenario.onActivity(a -> {
                assertEquals("Wrong email or password.", error(passwordPage, R.id.passwordTextInput).toString());
                // isShown needs the button and all its ancestors to be visible, so this proves the
                // password page stayed in place after the refusal.
                assertTrue("the user can try again", passwordPage.getView().findViewById(R.id.button).isShown());
            });
        }
    }

    @Test
    public void signUpPasswordsMustMatchAndBeStrongEnough() throws Exception {
        // The current time in the address keeps it unknown to the directory, which is why the
        // sign-up page opens instead of the password page.
        String email = "weak" + System.currentTimeMillis() + "@example.com";
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AccountLoginTest.typeEmail(scenario, email);
            Fragment signUp = LoginHarness.fragment(scenario, "account_login_creation_fragment");
            TextView match = signUp.getView().findViewById(R.id.passwordConfirmDescriptionTextView);
            scenario.onActivity(a -> {
                ((CheckBox) signUp.getView().findViewById(R.id.spp_checkbox)).performClick();
                AccountLoginTest.type(signUp, R.id.passwordTextInput, "abcd");
                // The two passwords differ only in their last letter, so the confirm label must
                // report a mismatch.
                AccountLoginTest.type(signUp, R.id.passwordConfirmTextInput, "abce");
            });
            // The "Weak" label comes from the directory's strength check, so the helper waits for
            // it.
            AccountLoginTest.strength(scenario, signUp, "Weak");
            assertEquals("Passwords must match", match.getText().toString());
            scenario.onActivity(a -> AccountLoginTest.type(signUp, R.id.passwordConfirmTextInput, "abcd"));
            // The label is read right after retyping, so it must update as the text changes, with
            // nothing to wait for.
            assertEquals("Match", match.getText().toString());
            // The page lets a weak password through; the directory refuses it.
            AccountLoginTest.tap(scenario, signUp, R.id.button);
            // getLatestAlertDialog gives null until a dialog has been shown, so waitFor keeps
            // polling until the refusal appears.
            AlertDialog refused = (AlertDialog) AppHarness.waitFor(scenario, 10, "the refusal", a -> ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(refused.isShowing());
            scenario.onActivity(a -> assertTrue(signUp.isResumed()));
            // The directory's exists query shows that the refused sign-up created no account for
            // the address.
            assertTrue(LoginHarness.get("/ds/api/v1//account/exists?email=" + email).contains("\"exists\":false"));

            // PasswordCheckerHelper shows the directory's strength on a field as its error text.
            TextInputLayout field = signUp.getView().findViewById(R.id.passwordTextInput);
            // The helper is built and run on the main thread, because it writes to the field's
            // views.
            scenario.onActivity(a -> new PasswordCheckerHelper(field).checkPassword("abcdefgh1"));
            // It waits for typing to pause before asking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppHarness.waitFor(scenario, 10, "the helper's strength", a -> field.getError() != null ? true : null);
            assertEquals("Medium", field.getError().toString());
            // Beside the text, the helper stores the strength as a number in the field's
            // password_strength tag; "Medium" pairs with 1 here.
            assertEquals(1, field.getTag(R.id.password_strength));
        }
    }

    @Test
    public void recoveringAnEditedAddressConfirmsTheAddressTyped() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AccountLoginTest.typeEmail(scenario, "bob@example.com");
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            // The recover page opens from the password page of the first address.
            AccountLoginTest.tap(scenario, passwordPage, R.id.forgotPasswordTextView);
            Fragment recover = LoginHarness.fragment(scenario, "account_login_recover_fragment");
            // A different address typed here must be the one the success page confirms, not the
            // one carried over.
            scenario.onActivity(a -> AccountLoginTest.type(recover, R.id.emailTextInput, "ada@example.com"));
            AccountLoginTest.tap(scenario, recover, R.id.button);
            Fragment sent = LoginHarness.fragment(scenario, "email_login_success_fragment");
            // Joining every visible text with "|" makes the assertion's message list everything
            // shown if the check fails.
            String shown = String.join("|", AppHarness.visibleTexts(sent.getView()));
            assertTrue(shown, shown.contains("ada@example.com") && !shown.contains("bob@example.com"));
        }
    }

    @Test
    public void resetLinkTheDirectoryNoLongerKnowsChangesNothing() {
        try (ActivityScenario<PrireRoActivity> scenario =
                     AppHarness.launch("com.prirero.megme15://password-reset?resetPasswordToken=spent")) {
            Fragment reset = LoginHarness.fragment(scenario, "account_login_reset_fragment");
            scenario.onActivity(a -> {
                AccountLoginTest.type(reset, R.id.passwordTextInput, "Babbage-1791");
                AccountLoginTest.type(reset, R.id.passwordConfirmTextInput, "Babbage-1791");
            });
            // The password is strong and both fields match, so a failure can only come from the
            // token.
            AccountLoginTest.strength(scenario, reset, "Very strong");
            AccountLoginTest.tap(scenario, reset, R.id.button);
            AlertDialog failed = (AlertDialog) AppHarness.waitFor(scenario, 10, "the failure", a -> ShadowAlertDialog.getLatestAlertDialog());
            // The title is read through the dialog's shadow, because AlertDialog has no public
            // getter for it.
            assertEquals("Password not changed", shadowOf(failed).getTitle().toString());
            scenario.onActivity(a -> assertTrue(reset.isResumed()));
        }
    }
}
