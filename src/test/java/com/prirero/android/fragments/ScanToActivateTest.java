/*
 * Checks that a scanned activation link activates the event. With showScanButton stored as true
 * before launch, the test waits for the landing page's scan icon, clicks it, takes the scan_qrcode
 * fragment and hands its runScanEvents the app's activation scheme joined with "://act?" and the
 * code, as a barcode result would arrive. Reaching the home fragment with person id "p1001" on the
 * active event shows the activation took.
 */
package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scan to activate: the landing page's scan icon opens the scanner; the activation link it reads
 * (handed in as the barcode detector would) activates the event.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToActivateTest {

    @Test
    public void scannedActivationLinkActivatesTheEvent() {
        LoginHarness.start();
        // Committed before launch so the landing page finds the flag when it is built; commit
        // writes synchronously, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
                .edit().putBoolean("showScanButton", true).commit();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment landing = LoginHarness.fragment(scenario, "landing_fragment");
            AppHarness.waitFor(scenario, 10, "the scan icon",
                    a -> landing.getView().findViewById(R.id.scanIconImage).isShown() ? true : null);
            scenario.onActivity(a -> landing.getView().findViewById(R.id.scanIconImage).performClick());
            ActivationWithScanFragment scanner = (ActivationWithScanFragment) LoginHarness.fragment(scenario, "scan_qrcode");
            // The scheme comes from getAppActivationScheme, so the link matches whatever scheme
            // the app is set up with.
            scenario.onActivity(a -> scanner.runScanEvents(
                    PrireRoApplication.getInstance().getAppActivationScheme() + "://act?ABC123"));
            LoginHarness.fragment(scenario, "home");
            assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        }
    }
}
