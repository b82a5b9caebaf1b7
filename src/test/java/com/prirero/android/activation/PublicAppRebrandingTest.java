package com.prirero.android.activation;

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
 * A universal app changed to a public app's brand ("publicapp") activates by itself with the
 * event's public code (ActivationUniversalLoginPresenter, PublicAppManager), and keeps the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAppRebrandingTest {

    @Rule
    public final TestRule brand = LoginHarness.rebranded("universal");

    @Test
    public void publicAppBrandActivatesByItself() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            RebrandingTest.changeBrand(scenario, "publicapp");
            // No login page is filled in. The brand change alone must end with an active event.
            PartnerPages.waitForActiveEvent(scenario);
            AppHarness.waitFor(scenario, 10, "the public code kept",
                    a -> "ABC123".equals(MeDoc.get().blockingGet().getPublicAppCode()) ? true : null);
        }
    }
}
