/*
 * Connects a document to the Android print framework through shared PrintSession state. onLayout
 * records the attributes, the preview flag and the media size in points. On the first layout only,
 * it runs a processor task (the given one, otherwise one derived from the print options) into a
 * cache file. It then reopens the result as the session document and prepares it in the render
 * cache before reporting the page count. onWrite hands the session's document, media size and
 * attributes to a PrintPageWriter, and the callback adapter turns session results into
 * PrintDocumentInfo.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.IOException;

/**
 * Print adapter that lays out and writes an InternalDocument for the Android print framework.
 * <p>
 * Optionally takes PrintOptions or a PdfProcessorTask to process the document before printing.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PdfPrintAdapter extends PrintDocumentAdapter {

    /**
     * onLayout fills this state and onWrite reads it, so onWrite depends on an earlier layout.
     */
    @NonNull
    private final PrintSession session;

    private final Context context;

    @Nullable
    private final FinishListener finishListener;

    /**
     * Constructs a new PdfPrintAdapter
     *
     * @param context        Context to be used in Print flow
     * @param document       Document to generate print document from
     * @param printOptions   Print options specifying printer output
     * @param processorTask  Processor task applied to the document before printing
     * @param finishListener print finishing callback
     */
    public PdfPrintAdapter(@NonNull Context context, @NonNull final InternalDocument document, @Nullable PrintOptions printOptions,  @Nullable final PdfProcessorTask processorTask, @Nullable FinishListener finishListener) {
        this.context = context;
        this.finishListener = finishListener;
        this.session = new PrintSession(context, document, printOptions, processorTask);
    }

    @Override
    public final void onFinish() {
        super.onFinish();

        // The listener is optional; the framework's own finish handling always runs first.
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public final void onLayout(@Nullable final PrintAttributes oldAttributes, @NonNull final PrintAttributes newAttributes, @NonNull final CancellationSignal cancellationSignal, @NonNull final LayoutResultCallback callback, @NonNull Bundle extras) {
        // Wraps the framework callback so PrintSession can report results without depending on
        // PrintDocumentAdapter types.
        final PrintLayoutCallbackAdapter layoutCallback = new PrintLayoutCallbackAdapter(callback);

        // A job that is already cancelled reports cancellation and leaves the session unchanged.
        if (cancellationSignal.isCanceled()) {
            layoutCallback.onLayoutCancelled();
            return;
        }

        // Reads the framework's print preview flag and defaults to false when the extra is absent.
        final boolean previewMode = extras.getBoolean("EXTRA_PRINT_PREVIEW", false);
        // The layout counts as changed when there is no earlier layout, the attributes differ, or
        // the preview flag flipped since the last call. This value becomes the isChanged flag of
        // onLayoutFinished.
        final boolean attributesUpdated = ((oldAttributes == null || !oldAttributes.equals(newAttributes)) || previewMode != session.previewMode);

        session.previewMode = previewMode;
        session.printAttributes = newAttributes;

        if (newAttributes.getMediaSize() != null) {
            // Mils are thousandths of an inch and a point is 1/72 inch, so 8500 mils gives 8.5 *
            // 72 = 612 points; any fraction is truncated.
            final int mediaWidthInPoints = PrintSession.milsToPoints(newAttributes.getMediaSize().getWidthMils());
            final int mediaHeightInPoints = PrintSession.milsToPoints(newAttributes.getMediaSize().getHeightMils());
            session.mediaSize = new Size(mediaWidthInPoints, mediaHeightInPoints);
        } else {
            // Without a media size, the page size falls back to A4.
            session.mediaSize = NewPage.PAGE_SIZE_A4;
        }

        PdfProcessorTask task = null;
        // The document is only processed on the first layout.
        if (!session.processed) {
            // An explicit processor task takes precedence over one derived from the print options.
            // With neither, the document prints unprocessed.
            final PdfProcessorTask existingProcessorTask = session.processorTask;
            if (existingProcessorTask != null) {
                task = existingProcessorTask;
            } else {
                final SharingOptions printOptions = session.printOptions;
                if (printOptions != null) {
                    task = printOptions.getProcessorTask(session.document);
                }
            }
        }

        if (task != null) {
            final String outputFileName = session.getOutputFileName();

            // The processed file goes in a print folder inside the app cache. Any file left there
            // under the same name is deleted first, so the processor writes a fresh one.
            File outputDirectory = new File(session.context.getCacheDir(), "print");
            //noinspection ResultOfMethodCallIgnored
            outputDirectory.mkdirs();
            final File outputFile = new File(outputDirectory, AssetFiles.toSafeFileName(outputFileName));
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();

            // Progress items are dropped under backpressure, because onNext ignores them and only
            // completion or error matter.
            final Disposable disposable = PdfProcessor.processDocumentAsync(task, outputFile).onBackpressureDrop().subscribeOn(Analytics.getThreadPool().getPriorityScheduler(10))
                    .subscribeWith(new DisposableSubscriber() {
                        @Override
                        public final void onComplete() {
                            // Cancelling through the signal disposes this subscriber, and then no
                            // layout result follows.
                            if (isDisposed()) return;

                            // Replace the document with the processed document from the cache directory.
                            try {
                                // The processed output replaces the session document and is opened
                                // with the source document's password. If it cannot be opened, the
                                // layout fails.
                                session.document = (InternalDocument) PdfDocumentLoader.openDocument(session.context, Uri.fromFile(outputFile), session.document.getPassword());
                            } catch (IOException e) {
                                layoutCallback.onLayoutFailed();
                                return;
                            }

                            // Set only after the reopen succeeds, so a failed attempt is retried
                            // on the next layout.
                            session.processed = true;

                            // The layout result waits until the render cache has prepared the new
                            // document.
                            Completable documentPreparation = Analytics.getRenderCache().prepareDocument(session.document);
                            Analytics.getThreadPool();
                            documentPreparation.subscribeOn(Schedulers.computation()).subscribe(new LoggingCompletableObserver() {
                                @Override
                                public final void onComplete() {
                                    session.notifyLayout(layoutCallback, attributesUpdated);
                                }
                            });
                        }

                        @Override
                        public final void onError(Throwable e) {
                            if (isDisposed()) return;
                            layoutCallback.onLayoutFailed();
                        }

                        @Override
                        public final void onNext(Object value) {

                        }
                    });

            // Cancelling during processing stops the job and reports cancellation at once.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public final void onCancel() {
                    disposable.dispose();
                    layoutCallback.onLayoutCancelled();
                }
            });
        } else {
            // There is nothing to process, so later layouts skip processing and the result is
            // reported at once. notifyLayout fails the layout when the document has no pages.
            session.processed = true;
            session.notifyLayout(layoutCallback, attributesUpdated);
        }
    }

    @Override
    public final void onWrite(@NonNull PageRange[] pageRanges, @NonNull ParcelFileDescriptor destination, @NonNull CancellationSignal cancellationSignal, @NonNull WriteResultCallback callback) {
        final PrintAttributes printAttributes = session.printAttributes;
        // Attributes are missing only when no layout has run, so the write fails with no message.
        if (printAttributes == null) {
            callback.onWriteFailed(null);
            return;
        }

        // A new writer is built for each write from the state the latest layout left in the
        // session.
        new PrintPageWriter(session.document, session.mediaSize, printAttributes, session.previewMode).write(pageRanges, destination, cancellationSignal, callback);
    }

    public interface FinishListener {
        void onFinish();
    }

    static final class PrintLayoutCallbackAdapter implements PrintSession.LayoutCallback {
        @NonNull
        private final LayoutResultCallback callback;

        public PrintLayoutCallbackAdapter(@NonNull LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onLayoutSucceeded(@NonNull String name, int pageCount, boolean isChanged) {
            // The framework receives the output name, a document content type and the page count.
            final PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            callback.onLayoutFinished(info, isChanged);
        }

        @Override
        public final void onLayoutCancelled() {
            callback.onLayoutCancelled();
        }

        @Override
        public final void onLayoutFailed() {
            // Failure is reported with no error message.
            callback.onLayoutFailed(null);
        }
    }
}
