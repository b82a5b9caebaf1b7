/*
 * Launches the app with deep links and checks where each lands; LoginHarness.start runs before
 * every test. An invitation token asked for from the directory endpoint goes into an invite link,
 * which must list "Seed Event" on the events page and store the account in the MeDoc. A
 * password-reset link must open the reset fragment with its token as argument, an app-lock reset
 * with no reset requested must toast the code-expired text, and a shownav of nav_home run from an
 * open nav must pop both navs.
 */
package com.prirero.android.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.activation.accountlogin.resetpassword.ActivationAccountResetPasswordFragment;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The app's links (PrireRoIntent) reach the code that handles their kind; prirero://shownav of the
 * home, run on an open nav, goes back to the home.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        LoginHarness.start();
    }

    @Test
    public void invitationLinkStoresTheAccountAndListsItsInvitation() throws Exception {
        // The token a real directory service would put into the invitation mail's link.
        String token = LoginHarness.post("/ds/api/v1/request-invitations", "{\"email\":\"ada@example.com\"}")
                .replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        try (ActivityScenario<PrireRoActivity> scenario =
                     AppHarness.launch("prirero://invite?invitationToken=" + token + "&email=ada@example.com")) {
            Fragment events = LoginHarness.fragment(scenario, "events");
            // The check answers null until the visible texts of the events page contain "Seed
            // Event".
            List<String> texts = AppHarness.waitFor(scenario, 20, "the invitation listed", a -> {
                List<String> shown = AppHarness.visibleTexts(events.getView());
                return shown.contains("Seed Event") ? shown : null;
            });
            System.out.println("Event list shows: " + texts);
            // The MeDoc's accounts are keyed by email address.
            assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }

    @Test
    public void passwordResetLinkOpensTheResetPageWithItsToken() {
        try (ActivityScenario<PrireRoActivity> scenario =
                     AppHarness.launch("prirero://password-reset?resetPasswordToken=t0k3n")) {
            Fragment reset = LoginHarness.fragment(scenario, "account_login_reset_fragment");
            // TOKEN_ARG is the argument key under which the reset fragment holds the link's
            // resetPasswordToken value.
            assertEquals("t0k3n", reset.getArguments().getString(ActivationAccountResetPasswordFragment.TOKEN_ARG));
        }
    }

    @Test
    public void appLockResetLinkWithoutARequestedResetSaysTheCodeExpired() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://resetAppLock?token=abc")) {
            // getTextOfLatestToast is null until a toast has been shown, so the wait returns the
            // latest toast's text.
            String toast = AppHarness.waitFor(scenario, 10, "a toast", a -> ShadowToast.getTextOfLatestToast());
            assertEquals(TrHelper.getInstance().findBundled("app_lock.forgot_password.code_expired"), toast);
        }
    }

    @Test
    public void showNavOfTheHomeAfterActivationLeavesOnlyTheHome() {
        // Activated from the landing page's code screen, whose page took back stack entry 0: the
        // navs get entries 1 and 2.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            LoginHarness.tapLandingButton(scenario);
            Fragment codePage = LoginHarness.fragment(scenario, "email_login_fragment");
            scenario.onActivity(a -> {
                ((TextInputLayout) codePage.getView().findViewById(R.id.emailTextInput)).getEditText().setText("ABC123");
                codePage.getView().findViewById(R.id.button).performClick();
            });
            LoginHarness.fragment(scenario, "home");
            AppHarness.openNav(scenario, "nav_t_enum");
            Fragment list = AppHarness.openNav(scenario, "nav_t_list");
            // The shownav function is executed with the list nav, the one on top of the back
            // stack, as its calling fragment.
            scenario.onActivity(a -> PrireRoUri.parse("prirero://shownav?{\"_id\":\"nav_home\"}").getFunction().execute(list));
            // Done only when the back stack is empty and neither nav is found by tag, so entries
            // 0, 1 and 2 have all been popped.
            AppHarness.waitFor(scenario, 10, "only the home", a -> a.getSupportFragmentManager().getBackStackEntryCount() == 0
                    && a.getSupportFragmentManager().findFragmentByTag("nav_t_enum") == null
                    && a.getSupportFragmentManager().findFragmentByTag("nav_t_list") == null ? true : null);
        }
    }
}
