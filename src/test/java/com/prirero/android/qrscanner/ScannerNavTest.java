/*
 * Puts a scan script into the event's appscripts document and opens a scanner nav whose scan
 * action points at it. It then hands two codes to the fragment as its camera would. VISITOR-7
 * makes the script call done with no result. TICKET-42 returns a blocks_nav titled with the code,
 * which the test finds as a NavFragment in the sheet's scanResultNav container, with the sheet
 * collapsed.
 */
package com.prirero.android.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.AppScripts;
import com.prirero.android.modules.qrscanner.ScannerCameraFragment;
import com.prirero.android.modules.qrscanner.ScannerNavFragment;
import com.prirero.android.pdf.SeedEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * QR scanner (scanner_nav): a code the detector decoded runs the nav's scan script, and its result
 * opens in the bottom sheet; a code with no result opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerNavTest {

    // A code the script gives no result for (VISITOR-7) shows nothing, and scanning goes on.
    private static final String SCAN_SCRIPT = "function (ctx, params, done) { if (params.data == 'VISITOR-7') { done(null); }"
            + " else { done(null, {dismissable: true, nav: {_id: 'nav_ticket', navtype: 'blocks_nav', title: params.data,"
            + " ds: {type: 'enum', source: []}}}); } }";

    @SuppressWarnings("unchecked")
    @Test
    public void aScannedCodeShowsTheScanScriptsResultInTheBottomSheet() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The organiser's scan script arrives in the event's appscripts document.
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            // The document is read, extended and written back, then read again and given to
            // AppScripts, so the scripts in use are the stored ones.
            Map<String, Object> scripts = db.get(Map.class, "appscripts");
            scripts.put("scanner", new HashMap<>(Map.of("on_scan", SCAN_SCRIPT)));
            // blockingGet waits for the write to finish, so the read on the next line sees the
            // scanner entry.
            db.updateR(scripts).blockingGet();
            AppScripts.INSTANCE.setSources(db.get(Map.class, "appscripts"));

            Map<String, Object> nav = new HashMap<>();
            nav.put("_id", "nav_scanner");
            nav.put("navtype", "scanner_nav");
            nav.put("title", "Scan");
            // The path scanner/on_scan names the on_scan key inside the scanner entry added above.
            nav.put("actions", Map.of("scan", Map.of("path", "scanner/on_scan")));
            scenario.onActivity(a -> SeedEvent.openNav(nav));
            ScannerNavFragment scanner = AppHarness.waitFor(scenario, 10, "the scanner",
                    a -> (ScannerNavFragment) a.getSupportFragmentManager().findFragmentByTag("nav_scanner"));
            View sheet = scanner.getView().findViewById(R.id.scanResultSheet);
            scenario.onActivity(a -> {
                // The sheet starts hidden before any code is handed over.
                assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
                // The camera's detector hands its decoded code to the scanner.
                ((ScannerCameraFragment.ScannerListener) scanner).onCodeScanned("VISITOR-7");
            });
            // The second code is sent after the one with no result, and the script answers it with
            // a nav whose title is the scanned text.
            scenario.onActivity(a -> ((ScannerCameraFragment.ScannerListener) scanner).onCodeScanned("TICKET-42"));
            // The result nav is a child fragment of the scanner, so the wait lasts until the
            // scanResultNav container holds a NavFragment.
            NavFragment<?, ?> result = AppHarness.waitFor(scenario, 10, "the scan result's nav", a -> {
                Fragment shown = scanner.getChildFragmentManager().findFragmentById(R.id.scanResultNav);
                return shown instanceof NavFragment ? (NavFragment<?, ?>) shown : null;
            });
            scenario.onActivity(a -> {
                assertEquals("TICKET-42", result.getNavDoc().getTitle());
                // A result opens the sheet collapsed rather than expanded, and the close button
                // becomes visible.
                assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
                assertEquals(View.VISIBLE, scanner.getView().findViewById(R.id.closeSheetButton).getVisibility());
            });
        }
    }
}
