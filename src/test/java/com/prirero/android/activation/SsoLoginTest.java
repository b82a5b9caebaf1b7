/*
 * Tests SSO in two app launches with the browser step in between. The first launch taps the SSO
 * button and captures the custom-tab intent and its sign-in URL. Plain HttpURLConnection then
 * plays the browser: it posts the provider's form without following redirects and takes the
 * Location header. The second launch opens the app with that link and expects the events list to
 * show the seeded event and the account to be stored.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;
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

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SSO of the stand-in's brand "partner": the page opens the identity provider in a custom tab, and
 * the provider's link back into the app logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    @Rule
    public final TestRule brand = LoginHarness.rebranded("partner");

    @Test
    public void ssoOpensTheSignInPageAndItsCallbackLinkLogsIn() throws Exception {
        // Declared outside the first try so that it is still available after that scenario closes.
        String signIn;
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment page = PartnerPages.openPage(scenario, "Company login", "sso_login_fragment");
            scenario.onActivity(a -> page.getView().findViewById(R.id.button).performClick());
            // getNextStartedActivity returns null until an activity is started, so waitFor keeps
            // polling until the tab's intent exists.
            Intent tab = AppHarness.waitFor(scenario, 10, "the custom tab", a -> shadowOf(a).getNextStartedActivity());
            // EXTRA_SESSION is what a CustomTabsIntent adds, so its presence shows that the page
            // was opened as a custom tab and not as a plain view intent.
            assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            signIn = tab.getDataString();
        }
        // The scheme in the query is the one the provider is asked to link back to.
        assertEquals(AppHarness.STAND_IN + "/ds/api/v1/sso/login?scheme=com.prirero.megme15", signIn);
        // The browser: the identity provider's form, then its redirect back to the app.
        HttpURLConnection form = (HttpURLConnection) new URL(signIn).openConnection();
        // Redirects are not followed, so that the 302 status and its Location header can be read
        // here.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        // Form-encoded body, in which %40 stands for the @ of the address.
        form.getOutputStream().write("email=ada%40example.com".getBytes("UTF-8"));
        assertEquals(302, form.getResponseCode());
        // Launching with the Location link hands the callback to the app the way a browser
        // returning to it would.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch(form.getHeaderField("Location"))) {
            // After SSO the app shows the events list under the tag "events", not the "home" page.
            Fragment events = LoginHarness.fragment(scenario, "events");
            AppHarness.waitFor(scenario, 20, "the invitation listed",
                    a -> AppHarness.visibleTexts(events.getView()).contains("Seed Event") ? true : null);
            assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }
}
