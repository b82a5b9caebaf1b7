/*
 * Connects the loading screen to a LoadPdfDocumentTask and to the PdfHandler from
 * PdfHandler.getInstance(). loadPdf runs the task on the navigation document, and the task reports
 * back through the LoadPdfCallback methods, which update the view. Both success and a user cancel
 * dismiss the view first, and PdfHandler learns the outcome only after that.
 */
package com.prirero.android.pdf.loading;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.handler.PdfHandler;
import com.prirero.android.pdf.task.LoadPdfDocumentTask;

import java.io.File;

public class LoadPdfPresenter implements LoadPdfContract.UserActionsListener, LoadPdfDocumentTask.LoadPdfCallback {

    private LoadPdfContract.View loadingView;
    private DocumentNavDoc navDocument;
    /**
     * The task is built with this presenter as its callback, so its results arrive in the
     * on-methods below.
     */
    private LoadPdfDocumentTask loadPdfDocumentTask = new LoadPdfDocumentTask(this);
    private PdfHandler pdfHandler = PdfHandler.getInstance();

    public LoadPdfPresenter(@NonNull LoadPdfContract.View loadingView, @NonNull DocumentNavDoc navDocument) {
        this.loadingView = Preconditions.checkNotNull(loadingView, "LoadingView is NULL!");
        this.navDocument = Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
    }

    @Override
    public void loadPdf() {
        loadPdfDocumentTask.execute(navDocument);
    }

    @Override
    public void onPdfLoaded(File pdfFile) {
        // PdfHandler receives the file only inside the dismissal callback, after the view has
        // removed itself.
        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                pdfHandler.onPdfLoaded(pdfFile);
            }
        });
    }


    @Override
    public void onPdfLoading() {
        loadingView.showProgressBar();
    }

    @Override
    public void onPdfLoadingError(Throwable exception) {
        loadingView.showToastMessage(exception.getMessage());
    }

    @Override
    public void cancelPdfLoading() {
        // The task is cancelled before dismissal, and PdfHandler learns of the cancel only once
        // the view is gone.
        loadPdfDocumentTask.cancel(true);
        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                pdfHandler.onPdfLoadingCancelled();
            }
        });
    }

    @Override
    public void onPdfLoadingCanceled() {

    }

    @VisibleForTesting
    public void setLoadPdfDocumentTask(LoadPdfDocumentTask loadPdfDocumentTask) {
        this.loadPdfDocumentTask = loadPdfDocumentTask;
    }

    @VisibleForTesting
    public void setPdfHandler(PdfHandler pdfHandler) {
        this.pdfHandler = pdfHandler;
    }
}
