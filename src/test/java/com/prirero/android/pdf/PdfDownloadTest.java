/*
 * Opens document navs whose doc_location is a template with {{cloudinstanceurl}} and {{{eid}}}
 * placeholders pointing at the node's documents API. A missing file must leave the load_pdf screen
 * in place with no pdf_fragment, and back must close it. The next nav, programme.pdf, must reach
 * the ShowPdfFragment with the nav's title and no load_pdf left. Its downloaded bytes must start
 * with a PDF header in the cache file named after the title, while the document itself stays
 * unopened.
 */
package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A document nav downloads its PDF from the node; a failed download is left with back, and the
 * next document then downloads and opens up to the SDK's licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {

    /**
     * _id comes from the file name, so missing.pdf and programme.pdf open as two different navs,
     * nav_missing.pdf and nav_programme.pdf.
     */
    private static Map<String, Object> documentNav(String document) {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_" + document);
        nav.put("navtype", "document_nav");
        nav.put("title", "Programme");
        nav.put("doc_location", "{{cloudinstanceurl}}/api/v1/eid/{{{eid}}}/documents/" + document);
        return nav;
    }

    @Test
    public void aFailedDownloadIsLeftWithBackAndTheNextDownloadOpens() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            scenario.onActivity(a -> SeedEvent.openNav(documentNav("missing.pdf")));
            AppHarness.waitFor(scenario, 10, "the loading screen",
                    a -> a.getSupportFragmentManager().findFragmentByTag("load_pdf"));
            // The node has no such document and answers 404 at once; the loading screen stays.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            scenario.onActivity(a -> {
                FragmentManager fragments = a.getSupportFragmentManager();
                assertNotNull(fragments.findFragmentByTag("load_pdf"));
                assertNull(fragments.findFragmentByTag("pdf_fragment"));
                a.onBackPressed();
            });
            AppHarness.waitFor(scenario, 5, "the loading screen gone",
                    a -> a.getSupportFragmentManager().findFragmentByTag("load_pdf") == null ? "" : null);

            scenario.onActivity(a -> SeedEvent.openNav(documentNav("programme.pdf")));
            ShowPdfFragment shown = AppHarness.waitFor(scenario, 10, "the PDF screen",
                    a -> (ShowPdfFragment) a.getSupportFragmentManager().findFragmentByTag("pdf_fragment"));
            AppHarness.waitFor(scenario, 5, "the load attempt", a -> shown.isResumed() ? shown : null);
            scenario.onActivity(a -> {
                assertEquals("Programme", a.getSupportActionBar().getTitle().toString());
                // Downloaded, but the unlicensed SDK opens no document.
                assertNull(shown.getDocument());
                assertNull(a.getSupportFragmentManager().findFragmentByTag("load_pdf"));
            });
            // The file is named by the nav title, Programme, under the cache directory that
            // ExternalStorageHelper gives.
            File downloaded = new File(ExternalStorageHelper.getCacheDir(PrireRoApplication.getInstance()), "Programme");
            // ISO-8859-1 maps each byte to one char, so reading the header as text cannot fail on
            // the binary data after it.
            assertTrue(new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
        }
    }
}
