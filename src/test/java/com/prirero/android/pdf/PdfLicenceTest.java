/*
 * Checks that the PDF SDK refuses to start without a valid key and that showing a document still
 * gets as far as the refusal. A small file with a PDF header is written to the cache and opened
 * through PdfManager.showPdfFragment with a file URI, with no event activated. The PDF screen must
 * then carry the nav's title, hold no document and have removed the load_pdf loading screen.
 */
package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.LicenseInitializer;
import com.pspdfkit.preferences.PSPDFKitPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The PDF SDK is licensed: without a valid key it refuses, and a document nav runs up to the
 * refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfLicenceTest {

    /**
     * Package-private, so tests of this package can reuse it; the map goes through the app's
     * ObjectMapper, with navtype document_nav expected to give a DocumentNavDoc.
     */
    static DocumentNavDoc documentNav(String title, String location) {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_guide");
        nav.put("navtype", "document_nav");
        nav.put("title", title);
        nav.put("doc_location", location);
        return (DocumentNavDoc) ObjectMapperFactory.getObjectMapper().convertValue(nav, NavDoc.class);
    }

    @Test
    public void withoutAValidKeyTheSdkRefusesAndTheDocumentIsNotShown() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The manifest carries no licence key, so the initializer has nothing to initialise with.
        assertNull(LicenseInitializer.initializeLicense(context));
        // A key the SDK cannot validate throws InvalidPSPDFKitLicenseException at initialisation.
        assertThrows(InvalidPSPDFKitLicenseException.class, () -> PSPDFKit.initialize(context, "no-valid-key"));

        File pdf = new File(context.getCacheDir(), "guide.pdf");
        // Only a header line and an end-of-file marker, written as US-ASCII bytes.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        // An earlier session has named the annotation creator, so no active person is needed.
        PSPDFKitPreferences.get(context).setAnnotationCreator("AdaLovelace");
        // toURI gives a file: URI, so doc_location points at the local file just written.
        DocumentNavDoc nav = documentNav("Guide", pdf.toURI().toString());

        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            scenario.onActivity(activity ->
                    PdfManager.getInstance().showPdfFragment(activity.getSupportFragmentManager(), nav, false));
            ShowPdfFragment shown = AppHarness.waitFor(scenario, 10, "the PDF screen",
                    activity -> (ShowPdfFragment) activity.getSupportFragmentManager().findFragmentByTag("pdf_fragment"));
            // The fragment's state is read only once it is resumed, after the load attempt the
            // wait names.
            AppHarness.waitFor(scenario, 5, "the load attempt", activity -> shown.isResumed() ? shown : null);
            scenario.onActivity(activity -> {
                // The screen is set up from the nav, but the unlicensed SDK loads no document.
                assertEquals("Guide", activity.getSupportActionBar().getTitle().toString());
                assertNull(shown.getDocument());
                Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("load_pdf");
                assertNull("the loading screen is gone", loading);
            });
        }
    }
}
