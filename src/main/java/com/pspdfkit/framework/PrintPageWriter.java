/*
 * Turns a document into print output using the native print processor. The public constructor
 * derives the density and the color mode from the print attributes. write collects the requested
 * page indices and fills a native print configuration. It then runs generation on a background
 * scheduler, streaming into the destination descriptor, and maps completion, error and
 * cancellation onto the framework's write callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;

import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.framework.jni.NativePrintConfiguration;
import com.pspdfkit.framework.jni.NativePrintProcessor;
import com.pspdfkit.utils.Size;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceCompletableObserver;

import java.io.FileOutputStream;
import java.util.HashSet;

@TargetApi(VERSION_CODES.KITKAT)
final class PrintPageWriter implements PageWriter {

    @NonNull
    private final InternalDocument document;
    @NonNull
    private final Size mediaSize;
    /**
     * Output dots per inch; 150 is the fallback when the attributes give no resolution.
     */
    private int dpi = 150;
    private final boolean monochrome;
    // Whether the output is generated for a print preview.
    private final boolean preview;

    private PrintPageWriter(@NonNull InternalDocument document, @NonNull Size mediaSize, int dpi, boolean monochrome, boolean preview) {
        this.document = document;
        this.mediaSize = mediaSize;
        this.dpi = dpi;
        this.monochrome = monochrome;
        this.preview = preview;
    }

    @Override
    public final void write(@NonNull final PageRange[] pageRanges, @NonNull final ParcelFileDescriptor destination, @NonNull CancellationSignal cancellationSignal, @NonNull final PrintDocumentAdapter.WriteResultCallback callback) {
        HashSet<Integer> pagesToPrint = new HashSet<>();
        for (PageRange range : pageRanges) {
            // Each range end is clamped to the last page, so PageRange.ALL_PAGES (0 to
            // Integer.MAX_VALUE) stops at the end of the document. The set merges overlaps: ranges
            // 0–2 and 1–4 on a three-page document give pages 0, 1 and 2.
            int end = Math.min(range.getEnd(), document.getPageCount() - 1);
            for (int i = range.getStart(); i <= end; i++) {
                pagesToPrint.add(i);
            }
        }

        final NativePrintConfiguration config = NativePrintConfiguration.create(document.getNativeDocument());
        config.setPagesToPrint(pagesToPrint);
        config.setMediaSize((int)mediaSize.width, (int)mediaSize.height);
        config.setDensity(dpi);
        config.setMonochrome(monochrome);
        config.setPreview(preview);
        // Rendering uses the native side of the shared render cache.
        config.setCache(Analytics.getRenderCache().nativeCache);

        final Disposable disposable = io.reactivex.Flowable.create(new FlowableOnSubscribe<PdfProcessor.ProcessorProgress>() {
            @Override
            public final void subscribe(FlowableEmitter<PdfProcessor.ProcessorProgress> emitter) throws Exception {
                // Progress events from the processor delegate go to the emitter. With LATEST
                // backpressure and ignoreElements, only completion or error reach the observer.
                NativePrintProcessor.asyncGenerateToDataSink(config, ProcessorHelper.createProcessorDelegate(emitter), new OutputStreamDataSink(new FileOutputStream(destination.getFileDescriptor())));
            }
        }, BackpressureStrategy.LATEST).ignoreElements().subscribeOn(Analytics.getThreadPool().getPriorityScheduler(10)).subscribeWith(new ResourceCompletableObserver() {
            @Override
            public final void onComplete() {
                // After cancellation the observer is disposed, so no success or failure is
                // reported on top of onWriteCancelled.
                if (isDisposed()) return;
                // On success, all of the requested ranges are reported as written.
                callback.onWriteFinished(pageRanges);
            }

            @Override
            public final void onError(Throwable e) {
                if (isDisposed()) return;
                callback.onWriteFailed(null);
            }
        });
        // Cancelling stops generation and reports the write as cancelled.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public final void onCancel() {
                disposable.dispose();
                callback.onWriteCancelled();
            }
        });
    }

    /**
     * The density is the larger of the printer's two resolutions, capped at 72 for previews and at
     * 150 otherwise. A 300 by 600 dpi printer gives 150, or 72 in preview; a 100 dpi printer gives
     * 100; with no resolution the density is 150. Monochrome output follows the color mode.
     */
    public PrintPageWriter(@NonNull InternalDocument document, @NonNull Size mediaSize, @NonNull PrintAttributes printAttributes, boolean preview) {
        this(document, mediaSize,
                (printAttributes.getResolution() != null) ?
                        Math.min(preview ? 72 : 150, Math.max(printAttributes.getResolution().getHorizontalDpi(), printAttributes.getResolution().getVerticalDpi()))
                        : 150, printAttributes.getColorMode() == PrintAttributes.COLOR_MODE_MONOCHROME, preview);
    }
}
