/*
 * Drives the account-login screens of the "accounts" branding through a launched activity and
 * checks them against a seeded test server. The rule rebrands the app before each test, the static
 * helpers walk the shared first steps (landing, email page, typed email), and each test then
 * follows one path to the page or stored state it expects. Pages are found by fragment tag and
 * driven on the main thread through onActivity; results on the server side are read back over HTTP
 * with LoginHarness.get.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.data.DiagnosticsTest;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Account login (AccountLogin), from the landing page of the stand-in's "accounts" branding,
 * whose one page is an account login: the exists check, sign in, sign up, recover and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /** Ada's password in the stand-in's seed (seed/accounts.json). */
    static final String ADA_PASSWORD = "Lovelace1815!";

    /**
     * Wraps every test in the "accounts" branding, so each launch opens on that branding's landing
     * page, which the tests below start from.
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("accounts");

    /** Landing page -> account login -> "sign in with a password" -> the email typed, sent. */
    static Fragment typeEmail(ActivityScenario<PrireRoActivity> scenario, String email) {
        LoginHarness.tapLandingButton(scenario);
        Fragment landing = LoginHarness.fragment(scenario, "account_login_landing_fragment");
        // loginManually leads to the email page of the password path, while the landing's main
        // button opens the magic-link email page instead (see the magic-link test).
        scenario.onActivity(a -> landing.getView().findViewById(R.id.loginManually).performClick());
        Fragment emailPage = LoginHarness.fragment(scenario, "account_login_fragment");
        scenario.onActivity(a -> {
            // Typing and clicking share one onActivity block, so the email is in the field before
            // the click submits it.
            type(emailPage, R.id.emailTextInput, email);
            emailPage.getView().findViewById(R.id.button).performClick();
        });
        // Callers look up the page the submitted email leads to themselves: the password page for
        // a known account, the sign-up page for a new one.
        return emailPage;
    }

    static void type(Fragment page, int inputId, String text) {
        ((TextInputLayout) page.getView().findViewById(inputId)).getEditText().setText(text);
    }

    static void tap(ActivityScenario<PrireRoActivity> scenario, Fragment page, int id) {
        // Clicks go through onActivity so they run on the main thread, where the views' handlers
        // are meant to run.
        scenario.onActivity(a -> page.getView().findViewById(id).performClick());
    }

    /** Waits for the stand-in's strength of the typed password, as the page shows it. */
    static void strength(ActivityScenario<PrireRoActivity> scenario, Fragment page, String shown) {
        // The lambda yields null while the label differs and true once it reads exactly the
        // expected strength, which ends the wait.
        AppHarness.waitFor(scenario, 10, "the strength " + shown, a -> shown.equals(
                ((TextView) page.getView().findViewById(R.id.passwordDescriptionTextView)).getText().toString()) ? true : null);
    }

    /** Before any event: the brand's landing and the diagnostics password dialog show texts, not keys. */
    @Test
    public void landingAndItsDiagnosticsDialogShowTextsNotKeys() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment landing = LoginHarness.fragment(scenario, "landing_fragment");
            // The wait ends only once "Help" is visible, taken as the sign that the landing's
            // texts are in; the returned list is then extended with the dialog's texts.
            List<String> shown = AppHarness.waitFor(scenario, 20, "the landing's texts", a -> {
                List<String> texts = AppHarness.visibleTexts(landing.getView());
                return texts.contains("Help") ? texts : null;
            });
            AlertDialog dialog = DiagnosticsTest.signInDialog(scenario, "landing_fragment");
            scenario.onActivity(a -> shown.addAll(AppHarness.visibleTexts(dialog.getWindow().getDecorView())));
            System.out.println("Landing and dialog show: " + shown);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Welcome", "Another organisation?", "Diagnostics")));
            // Any visible string made of dotted lowercase words, such as "landing.welcome_title",
            // would mean a resource key was shown instead of its text.
            assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.matches("[a-z_]+(\\.[a-z_]+)+")));
        }
    }

    /** The page's email placeholder is the email page's hint; its description is the magic-link hint. */
    @Test
    public void magicLinkButtonOpensTheEmailPageWithTheMagicLinkHint() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            LoginHarness.tapLandingButton(scenario);
            Fragment landing = LoginHarness.fragment(scenario, "account_login_landing_fragment");
            tap(scenario, landing, R.id.button);
            // A different tag from the password path: this button leads to email_login_fragment,
            // not account_login_fragment.
            Fragment emailPage = LoginHarness.fragment(scenario, "email_login_fragment");
            scenario.onActivity(a -> {
                assertEquals("Email address", String.valueOf(
                        ((TextInputLayout) emailPage.getView().findViewById(R.id.emailTextInput)).getHint()));
                assertEquals("We will email you a link to sign in.",
                        ((TextView) emailPage.getView().findViewById(R.id.emailInputDescription)).getText().toString());
            });
        }
    }

    @Test
    public void existingAccountSignsInWithItsPasswordAndListsItsInvitations() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // A seeded account, so the exists check sends the flow to the password page rather
            // than to sign-up.
            typeEmail(scenario, "ada@example.com");
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            scenario.onActivity(a -> type(passwordPage, R.id.passwordTextInput, ADA_PASSWORD));
            tap(scenario, passwordPage, R.id.button);
            Fragment events = LoginHarness.fragment(scenario, "events");
            // Seeing the seeded event on the events page shows that the sign-in succeeded and the
            // account's invitations were fetched.
            AppHarness.waitFor(scenario, 20, "Ada's invitation", a ->
                    AppHarness.visibleTexts(events.getView()).contains("Seed Event") ? true : null);
            // The stored me document must also hold the account, keyed by its email, as an
            // account-login one.
            MeDoc.AccountType account = MeDoc.getMeDocSync().getAccounts().get("ada@example.com");
            assertEquals(MeDoc.AccountType.Type.AccountLogin, account.getType());
        }
    }

    @Test
    public void newEmailSignsUpOnceItsPasswordsMatchAndTheTermsAreAccepted() throws Exception {
        // A timestamped address is new on each run, so the exists check routes to sign-up and does
        // not meet an account left by an earlier run.
        String email = "new" + System.currentTimeMillis() + "@example.com";
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            typeEmail(scenario, email);
            Fragment signUp = LoginHarness.fragment(scenario, "account_login_creation_fragment");
            // The branding's own terms (the stand-in's legal requirements of "accounts").
            CheckBox terms = AppHarness.waitFor(scenario, 10, "the terms", a -> signUp.getView().findViewById(R.id.spp_checkbox));
            assertTrue(AppHarness.visibleTexts(signUp.getView()).contains("I accept the terms of use"));
            scenario.onActivity(a -> {
                type(signUp, R.id.passwordTextInput, "Babbage-1791");
                type(signUp, R.id.passwordConfirmTextInput, "Babbage-1791");
            });
            // Waiting for the strength label lets the page finish rating the password before the
            // button is tried.
            strength(scenario, signUp, "Very strong");
            // Not yet accepted: the button does nothing (sending would hide it behind a spinner).
            tap(scenario, signUp, R.id.button);
            scenario.onActivity(a -> assertTrue(signUp.getView().findViewById(R.id.button).isShown()));
            scenario.onActivity(a -> terms.performClick());
            tap(scenario, signUp, R.id.button);
            Fragment sent = LoginHarness.fragment(scenario, "email_login_success_fragment");
            // The sent page gets the address through its arguments under "user_email".
            assertEquals(email, sent.getArguments().getString("user_email"));
            // Read straight from the server, this shows the account was really created, not only
            // that the page changed.
            assertTrue(LoginHarness.get("/ds/api/v1//account/exists?email=" + email).contains("\"exists\":true"));
        }
    }

    @Test
    public void forgottenPasswordMailsAResetLinkThatSetsANewOne() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            typeEmail(scenario, "bob@example.com");
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            tap(scenario, passwordPage, R.id.forgotPasswordTextView);
            Fragment recover = LoginHarness.fragment(scenario, "account_login_recover_fragment");
            // The recover page is filled with the email typed earlier, so the test sends it
            // without typing again.
            scenario.onActivity(a -> assertEquals("bob@example.com",
                    ((TextInputLayout) recover.getView().findViewById(R.id.emailTextInput)).getEditText().getText().toString()));
            tap(scenario, recover, R.id.button);
            // Only reaching the sent page is checked; this scenario closes before the mailed link
            // is read from the outbox.
            LoginHarness.fragment(scenario, "email_login_success_fragment");
        }
        // The mailed link, opened from the mail.
        String link = LoginHarness.get("/ds/api/v1/_outbox/bob@example.com/password-reset")
                .replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
        // Unique per run, so the later sign-in can only pass with the password this reset set.
        String newPassword = "Analytical-Engine-" + System.currentTimeMillis();
        // A second launch opens the app with the mailed link, as if it were tapped in the mail,
        // and lands on the reset page.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch(link)) {
            Fragment reset = LoginHarness.fragment(scenario, "account_login_reset_fragment");
            scenario.onActivity(a -> {
                type(reset, R.id.passwordTextInput, newPassword);
                type(reset, R.id.passwordConfirmTextInput, newPassword);
            });
            strength(scenario, reset, "Very strong");
            tap(scenario, reset, R.id.button);
            // After the reset the app returns to the email page, so the whole sign-in is repeated
            // with the new password.
            Fragment login = LoginHarness.fragment(scenario, "account_login_fragment");
            scenario.onActivity(a -> {
                type(login, R.id.emailTextInput, "bob@example.com");
                login.getView().findViewById(R.id.button).performClick();
            });
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            scenario.onActivity(a -> type(passwordPage, R.id.passwordTextInput, newPassword));
            tap(scenario, passwordPage, R.id.button);
            Fragment events = LoginHarness.fragment(scenario, "events");
            AppHarness.waitFor(scenario, 20, "Bob's invitation", a ->
                    AppHarness.visibleTexts(events.getView()).contains("Seed Event") ? true : null);
        }
    }
}
