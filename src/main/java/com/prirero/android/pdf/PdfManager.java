/*
 * Singleton entry point for opening a PDF. It keeps no state and forwards each request unchanged
 * to the PdfHandler singleton.
 */
package com.prirero.android.pdf;

import androidx.fragment.app.FragmentManager;

import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.handler.PdfHandler;

public class PdfManager {

    private PdfManager() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that thread-safe.
     */
    private static class PdfManagerSingleton {
        private static final PdfManager INSTANCE = new PdfManager();
    }

    public static PdfManager getInstance() {
        return PdfManagerSingleton.INSTANCE;
    }

    public void showPdfFragment(FragmentManager fragmentManager,
                                DocumentNavDoc navDocument,
                                boolean doesFillContent) {
        PdfHandler.getInstance().onPdfRequest(fragmentManager, navDocument, doesFillContent);
    }

}
