package com.prirero.android.activation;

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
 * A universal app changed to a public app's brand ("publicapp") activates by itself with the
 * event's public code (ActivationUniversalLoginPresenter, PublicAppManager), and keeps the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAppRebrandingTest {

    @After
    public void tearDown() {
        BrandingManagerImpl.getInstance().setRebranding("");
    }

    @Test
    public void publicAppBrandActivatesByItself() {
        LoginHarness.start();
        BrandingManagerImpl.getInstance().setRebranding("universal");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            RebrandingTest.changeBrand(scenario, "publicapp");
            PartnerPages.waitForActiveEvent(scenario);
            AppHarness.waitFor(scenario, 10, "the public code kept",
                    a -> "ABC123".equals(MeDoc.get().blockingGet().getPublicAppCode()) ? true : null);
        }
    }
}
