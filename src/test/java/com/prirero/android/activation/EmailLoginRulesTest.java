/*
 * Checks what the email login refuses: blank input, a malformed address, an entry too short to be
 * a code, a wrong PIN and a PIN that the directory service reports as expired. Each test first
 * clears earlier events and accounts with LoginHarness.start, then launches the app and reuses
 * EmailLoginTest's steps to reach the page under test. The dialog cases are read through
 * PartnerLoginRulesTest.errorDialog, and the PIN cases through the PIN page's invalidPin text.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The email login's rules: what the email field takes (a code too short: 1100), and the PIN the
 * directory service refuses (wrong: 1161, expired: 1159).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginRulesTest {

    @Before
    public void setUp() {
        // Runs before every test, so a test that activates an event cannot leave it behind for the
        // next.
        LoginHarness.start();
    }

    @Test
    public void emptyOrMalformedEmailStaysOnTheEmailPage() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // requestPin taps send with only spaces typed, and the first assertion then checks
            // that no PIN page was added.
            Fragment emailPage = EmailLoginTest.requestPin(scenario, "   ");
            scenario.onActivity(a -> {
                assertNull("blank input sends nothing", a.getSupportFragmentManager()
                        .findFragmentByTag("email_login_success_fragment"));
                TextInputLayout input = emailPage.getView().findViewById(R.id.emailTextInput);
                // The same field is reused without relaunching, with an address that has no dot
                // after its @.
                input.getEditText().setText("ada@example");
                emailPage.getView().findViewById(R.id.button).performClick();
                assertNotNull("a malformed address is marked on the field", input.getError());
            });
        }
    }

    @Test
    public void codeOfTwoCharactersIsTooShort() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            EmailLoginTest.requestPin(scenario, "AB");
            // The expected list is the dialog's message followed by its single button label, in
            // the order visibleTexts collects them.
            assertEquals(Arrays.asList("The activation code is not valid. (Error 1100).", "OK"),
                    PartnerLoginRulesTest.errorDialog(scenario));
        }
    }

    /**
     * Requests a PIN, reads the PIN the server mailed, types either that PIN or a different one,
     * and returns the refusal text that the PIN page shows.
     */
    private static String pinAnswer(String email, boolean asMailed) throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            EmailLoginTest.requestPin(scenario, email);
            Fragment pinPage = LoginHarness.fragment(scenario, "email_login_success_fragment");
            String pin = EmailLoginTest.mailedPin(email);
            // When asMailed is false, the typed PIN always differs from the mailed one: a mailed
            // "000000" gets "111111" typed, and any other mailed PIN gets "000000".
            EmailLoginTest.typePin(scenario, pinPage, asMailed ? pin : pin.equals("000000") ? "111111" : "000000");
            // Returning null makes waitFor try again, so the text is taken only once invalidPin
            // both has text and is shown.
            return AppHarness.waitFor(scenario, 20, "the PIN refused", a -> {
                CharSequence text = ((TextView) pinPage.getView().findViewById(R.id.invalidPin)).getText();
                return text.length() > 0 && pinPage.getView().findViewById(R.id.invalidPin).isShown()
                        ? text.toString() : null;
            });
        }
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        assertEquals("This PIN is not valid.", pinAnswer("ada@example.com", false));
    }

    @Test
    public void pinOfAnExpiredPersonIsExpired() throws Exception {
        // Here the correct mailed PIN is typed, so the refusal comes from the server's expired
        // case for this address and not from a mismatch.
        assertEquals("This PIN has expired. Ask for a new one.", pinAnswer("dan@example.com", true));
    }
}
