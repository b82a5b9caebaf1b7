package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account login (AccountLogin), from the landing page of the stand-in's "accounts" branding,
 * whose one page is an account login: the exists check, sign in, sign up, recover and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /** Ada's password in the stand-in's seed (seed/accounts.json). */
    static final String ADA_PASSWORD = "Lovelace1815!";

    @Before
    public void setUp() {
        LoginHarness.start();
        // The app of the "accounts" branding, as after its universal-app rebranding.
        BrandingManagerImpl.getInstance().setRebranding("accounts");
    }

    @After
    public void tearDown() {
        BrandingManagerImpl.getInstance().setRebranding("");
    }

    /** Landing page -> account login -> "sign in with a password" -> the email typed, sent. */
    static Fragment typeEmail(ActivityScenario<PrireRoActivity> scenario, String email) {
        LoginHarness.tapLandingButton(scenario);
        Fragment landing = LoginHarness.fragment(scenario, "account_login_landing_fragment");
        scenario.onActivity(a -> landing.getView().findViewById(R.id.loginManually).performClick());
        Fragment emailPage = LoginHarness.fragment(scenario, "account_login_fragment");
        scenario.onActivity(a -> {
            type(emailPage, R.id.emailTextInput, email);
            emailPage.getView().findViewById(R.id.button).performClick();
        });
        return emailPage;
    }

    static void type(Fragment page, int inputId, String text) {
        ((TextInputLayout) page.getView().findViewById(inputId)).getEditText().setText(text);
    }

    static void tap(ActivityScenario<PrireRoActivity> scenario, Fragment page, int id) {
        scenario.onActivity(a -> page.getView().findViewById(id).performClick());
    }

    @Test
    public void existingAccountSignsInWithItsPasswordAndListsItsInvitations() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            typeEmail(scenario, "ada@example.com");
            Fragment passwordPage = LoginHarness.fragment(scenario, "account_password_fragment");
            scenario.onActivity(a -> type(passwordPage, R.id.passwordTextInput, ADA_PASSWORD));
            tap(scenario, passwordPage, R.id.button);
            Fragment events = LoginHarness.fragment(scenario, "events");
            AppHarness.waitFor(scenario, 20, "Ada's invitation", a ->
                    AppHarness.visibleTexts(events.getView()).contains("Seed Event") ? true : null);
            MeDoc.AccountType account = MeDoc.getMeDocSync().getAccounts().get("ada@example.com");
            assertEquals(MeDoc.AccountType.Type.AccountLogin, account.getType());
        }
    }
}
