/*
 * Drives the standard email login from the landing page to an active event, and supplies the steps
 * that EmailLoginRulesTest reuses. requestPin opens the email page and sends an address. mailedPin
 * reads the PIN from the server's outbox, and typePin enters it on the PIN page. The test then
 * waits for the home page and expects the seeded event and person to be active and the account to
 * be stored in the me document.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Email login (Standard) from the landing page, whose config comes from the stand-in's
 * activation pages: request invitations, type the mailed PIN, the invitations are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /** Landing page -> its button -> the email page, with an address typed and sent. */
    static Fragment requestPin(ActivityScenario<PrireRoActivity> scenario, String email) {
        // tapLandingButton waits until the landing config has loaded before it taps, so the button
        // leads to the configured email page.
        LoginHarness.tapLandingButton(scenario);
        Fragment emailPage = LoginHarness.fragment(scenario, "email_login_fragment");
        scenario.onActivity(a -> {
            TextInputLayout input = emailPage.getView().findViewById(R.id.emailTextInput);
            // The hint comes from the page config, so checking it also shows that the config was
            // applied.
            assertEquals("Email address", input.getHint().toString());
            input.getEditText().setText(email);
            emailPage.getView().findViewById(R.id.button).performClick();
        });
        // The email page is returned even after send has moved on, so that callers can still read
        // its field and error.
        return emailPage;
    }

    static String mailedPin(String email) throws Exception {
        // For a one-line outbox body such as {"pin":"123456"} the regex keeps only "123456". A
        // body with no "pin" entry comes back unchanged.
        return LoginHarness.get("/ds/api/v1/_outbox/" + email).replaceAll(".*\"pin\":\"(\\d+)\".*", "$1");
    }

    static void typePin(ActivityScenario<PrireRoActivity> scenario, Fragment pinPage, String pin) {
        // The PIN boxes read a single hidden EditText, so setting its text enters every digit at
        // once.
        scenario.onActivity(a -> ((EditText) pinPage.getView().findViewById(R.id.hiddenDigitText)).setText(pin));
    }

    @Test
    public void mailedPinLoadsTheInvitationsAndInstallsTheLandingEvent() throws Exception {
        // This class has no @Before, so the test resets the me document itself before launching.
        LoginHarness.start();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            requestPin(scenario, "ada@example.com");
            Fragment pinPage = LoginHarness.fragment(scenario, "email_login_success_fragment");
            // The digit placeholder being shown means the PIN page is ready for input.
            scenario.onActivity(a -> assertTrue("the PIN boxes are shown",
                    pinPage.getView().findViewById(R.id.digit_placeholder).isShown()));
            typePin(scenario, pinPage, mailedPin("ada@example.com"));
            // Ada's only invitation is the account's landing event: the event list installs it.
            LoginHarness.fragment(scenario, "home");
            scenario.onActivity(a -> {
                assertEquals("seedevent01", PrireRoApplication.getInstance().getActiveEvent().getEventId());
                assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
            });
            // This is read outside onActivity and synchronously, after the home page has already
            // appeared.
            assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }
}
