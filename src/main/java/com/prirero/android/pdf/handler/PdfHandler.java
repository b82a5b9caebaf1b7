/*
 * Shows a PDF in two steps on one shared instance. onPdfRequest stores the fragment manager,
 * document and full-screen flag, then adds a loading fragment to the full-screen container. Later,
 * onPdfLoaded turns the file into a Uri and shows it in either the live slides fragment or the
 * plain PDF fragment, reading the stored document and flag. The isPdfLoading flag lets only one
 * load run at a time, and onPdfLoaded or onPdfLoadingCancelled clears it.
 */
package com.prirero.android.pdf.handler;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.pdf.loading.LoadPdfFragment;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;

public class PdfHandler implements PdfCallback {

    /**
     * True from an accepted request until onPdfLoaded or onPdfLoadingCancelled. While it is true,
     * new requests are only logged and dropped.
     */
    private boolean isPdfLoading;
    private FragmentManager fragmentManager;
    private DocumentNavDoc navDocument;
    private boolean fullScreenRequired;

    private PdfHandler() {
    }

    private static class PdfHandlerSingleton {
        private static final PdfHandler INSTANCE = new PdfHandler();
    }

    public static PdfHandler getInstance() {
        return PdfHandlerSingleton.INSTANCE;
    }

    @Override
    public void onPdfRequest(@NonNull FragmentManager fragmentManager,
                             @NonNull DocumentNavDoc navDocument,
                             boolean fullScreen) {
        if (!isPdfLoading) {
            this.isPdfLoading = true;
            this.fragmentManager = Preconditions.checkNotNull(fragmentManager, "FragmentManager is NULL!");
            this.navDocument = Preconditions.checkNotNull(navDocument, "LegacyNavDocument is NULL!");
            this.fullScreenRequired = fullScreen;
            // The loading fragment is expected to call onPdfLoaded when done, or
            // onPdfLoadingCancelled when it is left without a file; until then isPdfLoading stays
            // true.
            initFragmentTransaction(LoadPdfFragment.newInstanceWithNavDoc(navDocument), "load_pdf");
        } else {
            PrireRoLog.w(PdfHandler.class.getSimpleName(), "Loading a pdf, please wait...");
        }
    }

    @Override
    public void onPdfLoaded(File pdfFile) {
        // Relies on navDocument and fullScreenRequired from the last accepted onPdfRequest.
        // Calling this before any request would find navDocument null.
        isPdfLoading = false;
        Uri uri = FileHelper.getUriFromFile(pdfFile);
        if (navDocument.isLiveSlidesEnabled()) {
            commitLiveSlidesFragment(uri);
        } else {
            commitShowPdfFragment(uri);
        }
    }

    /**
     * The loading screen was left without a file (cancelled, or after a failed load).
     */
    public void onPdfLoadingCancelled() {
        isPdfLoading = false;
    }

    private void commitShowPdfFragment(Uri uri) {
        Fragment showPdfFragment =
                ShowPdfFragment.newInstanceWithPdfFileUriAndNavDoc(uri, navDocument);
        // Both display paths pass the same tag, pdf_fragment, along with the full-screen flag from
        // the request.
        FragmentHelper.addTopFragment(showPdfFragment, "pdf_fragment", fullScreenRequired);
    }

    private void commitLiveSlidesFragment(Uri uri) {
        Fragment liveSlidesFragment =
                LiveSlidesFragment.newInstanceWithPdfFileUriAndNavDoc(uri, navDocument);
        FragmentHelper.addTopFragment(liveSlidesFragment, "pdf_fragment", fullScreenRequired);
    }

    private void initFragmentTransaction(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Custom animations apply in the order enter, exit, pop enter, pop exit. The loading
        // fragment fades in when added and fades out when popped, while the other two slots use
        // the freeze animation.
        fragmentTransaction
                .setCustomAnimations(R.anim.fade_in,
                         R.anim.freeze,
                         R.anim.freeze,
                         R.anim.fade_out)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fullscreen_container, fragment, tag);
        // commit only schedules the transaction, so the loading fragment is added later on the
        // main thread.
        fragmentTransaction.commit();
    }
}
