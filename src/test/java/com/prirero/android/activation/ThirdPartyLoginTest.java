/*
 * Logs in through the partner brand's member form with an email and last name that the server
 * accepts as a member. The test expects the seeded event and person to become active and the
 * account to be stored in the me document.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party login: the member form posted to the stand-in (the third party's member check is a
 * plain stand-in); the account is stored and its one invitation installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Resets the me document and applies the "partner" brand before the test, and removes the
     * rebranding afterwards.
     */
    @Rule
    public final TestRule brand = LoginHarness.rebranded("partner");

    @Test
    public void thirdPartyLoginStoresTheAccountAndInstallsItsOneInvitation() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = PartnerPages.openPage(scenario, "Member login", "third_party_login");
            scenario.onActivity(a -> {
                PartnerPages.type(form, "member_email", "ada@example.com");
                // With this last name the member is accepted, while PartnerLoginRulesTest uses
                // another one and gets error 1704.
                PartnerPages.type(form, "member_lname", "Example");
                // The member form posts on its continue button, not on the generic button that the
                // other forms use.
                form.getView().findViewById(R.id.continueButton).performClick();
            });
            PartnerPages.waitForActiveEvent(scenario);
            // This is checked after the home page appears, so the account was already written by
            // then.
            assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }
}
