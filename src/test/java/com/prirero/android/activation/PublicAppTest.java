package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Public-app activation (PublicAppManager): the stand-in's brand "publicapp" is a public app; the
 * landing button fetches the event's public code and activates with it, and the code is kept so
 * that the public app is not activated again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAppTest {

    @After
    public void tearDown() {
        BrandingManagerImpl.getInstance().setRebranding("");
    }

    @Test
    public void landingButtonActivatesWithThePublicCode() throws Exception {
        LoginHarness.start();
        BrandingManagerImpl.getInstance().setRebranding("publicapp");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            LoginHarness.tapLandingButton(scenario);
            PartnerPages.waitForActiveEvent(scenario);
            AppHarness.waitFor(scenario, 10, "the public code kept",
                    a -> MeDoc.get().blockingGet().getPublicAppCode() != null ? true : null);
            assertEquals("ABC123", MeDoc.getMeDocSync().getPublicAppCode());
        }
    }
}
