package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Public-app activation (PublicAppManager): the stand-in's brand "publicapp" is a public app; the
 * landing button fetches the event's public code and activates with it, and the code is kept so
 * that the public app is not activated again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAppTest {

    @Rule
    public final TestRule brand = LoginHarness.rebranded("publicapp");

    @Test
    public void landingButtonActivatesWithThePublicCode() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // Only the button is tapped. Fetching the code and activating need no input.
            LoginHarness.tapLandingButton(scenario);
            PartnerPages.waitForActiveEvent(scenario);
            AppHarness.waitFor(scenario, 10, "the public code kept",
                    a -> MeDoc.get().blockingGet().getPublicAppCode() != null ? true : null);
            assertEquals("ABC123", MeDoc.getMeDocSync().getPublicAppCode());
        }
    }
}
