package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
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
 * The login kinds of the stand-in's brand "partner" (several pages: the landing button lists them),
 * the app running as that brand, as a universal app is once rebranded.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoginTest {

    @Before
    public void setUp() {
        LoginHarness.start();
        BrandingManagerImpl.getInstance().setRebranding("partner");
    }

    @After
    public void tearDown() {
        BrandingManagerImpl.getInstance().setRebranding("");
    }

    /** Landing page -> its button -> the list of login kinds -> the one labelled {@code label}. */
    static Fragment openPage(ActivityScenario<PrireRoActivity> scenario, String label, String tag) {
        LoginHarness.tapLandingButton(scenario);
        Fragment list = LoginHarness.fragment(scenario, "activation_list_page_fragment");
        scenario.onActivity(a -> withText(list.getView(), label).performClick());
        return LoginHarness.fragment(scenario, tag);
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the form field that the page config names {@code tag}. */
    static void type(Fragment page, String tag, String text) {
        ((TextInputLayout) page.getView().findViewWithTag(tag)).getEditText().setText(text);
    }

    static void waitForActiveEvent(ActivityScenario<PrireRoActivity> scenario) {
        LoginHarness.fragment(scenario, "home");
        // The sync page has finished (its handler outlives the activity, in this JVM too).
        AppHarness.waitFor(scenario, 20, "the sync's end",
                a -> a.getSupportFragmentManager().findFragmentByTag("sync") == null ? true : null);
        scenario.onActivity(a -> {
            assertEquals("seedevent01", PrireRoApplication.getInstance().getActiveEvent().getEventId());
            assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        });
    }

    @Test
    public void publicFormActivatesTheRegisteredPerson() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = openPage(scenario, "Register", "public_login");
            scenario.onActivity(a -> {
                assertEquals("Register with your email and last name.",
                        ((TextView) form.getView().findViewById(R.id.descriptionTextView)).getText().toString());
                type(form, "email", "ada@example.com");
                type(form, "lname", "Example");
                form.getView().findViewById(R.id.button).performClick();
            });
            waitForActiveEvent(scenario);
        }
    }

    @Test
    public void thirdPartyLoginStoresTheAccountAndInstallsItsOneInvitation() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment form = openPage(scenario, "Member login", "third_party_login");
            scenario.onActivity(a -> {
                type(form, "member_email", "ada@example.com");
                type(form, "member_lname", "Example");
                form.getView().findViewById(R.id.continueButton).performClick();
            });
            waitForActiveEvent(scenario);
            assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }

    @Test
    public void eventLoginActivatesWithTheCodeAndTheMatchingEmail() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment page = openPage(scenario, "Event login", "event_login_fragment");
            scenario.onActivity(a -> {
                ((TextInputLayout) page.getView().findViewById(R.id.emailTextInput)).getEditText().setText("ada@example.com");
                ((TextInputLayout) page.getView().findViewById(R.id.passwordTextInput)).getEditText().setText("abc123");
                page.getView().findViewById(R.id.button).performClick();
            });
            waitForActiveEvent(scenario);
        }
    }
}
