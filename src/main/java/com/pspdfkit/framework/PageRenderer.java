/*
 * Builds lazy RxJava Singles that render a whole page, a page region or a document editor page
 * into a bitmap. Nothing runs until subscription. The work then runs on the document's rendering
 * scheduler for the request's priority, locks the target bitmap, asks native code to draw, and
 * sets the bitmap's alpha flag from the background color. The first two also draw the request's
 * drawables on top. Disposal is checked before and after drawing, and for page and region renders
 * it also triggers a native cancel matched by a per-call render id.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.ui.drawable.PdfDrawable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;

/**
 * Renders page contents and annotations.
 */
public class PageRenderer {
    /**
     * Passed to the native config as excluded types, so file annotations are not drawn by any of
     * the three render paths.
     */
    public static final EnumSet<AnnotationType> excludedAnnotationTypes = EnumSet.of(AnnotationType.FILE);

    /**
     * Shared source of render ids. The increment is synchronized, so ids stay distinct across
     * threads, and cancelRendering uses an id to target one render.
     */
    private static int renderCounter = 0;

    private static synchronized int nextRenderId() {
        return renderCounter++;
    }

    /**
     * Render the whole page along with its annotations and draw any additionally specified drawables.
     *
     * @return the page representation as a bitmap.
     */
    public static Single<Bitmap> renderFullPage(@NonNull final FullPageRenderRequest request) {
        // Taken at call time, not subscription time, so the difference measured at the start of
        // subscribe is how long the job waited in the scheduler queue.
        final long startTime = System.currentTimeMillis();
        final RenderCache cache = Analytics.getRenderCache();

        // Taken once per call, so every subscription of the returned Single renders and cancels
        // under this same id.
        final int renderId = nextRenderId();

        final Single<Bitmap> result = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                long queueWaitingTime = System.currentTimeMillis() - startTime;
                final PooledBitmap bitmapBuffer = new PooledBitmap(request.bitmap, request.bitmapWidth, request.bitmapHeight);

                // Locking on the bitmap stops two renders that target the same bitmap from drawing
                // into it at once.
                synchronized (bitmapBuffer.getBitmap()) {
                    Bitmap targetBitmap = bitmapBuffer.getBitmap();

                    // If the subscriber went away while the job waited in the queue, the native
                    // render is skipped and the buffer is released.
                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    final NativePageRenderingConfig nativeRenderParams = NativeConverters.baseRenderOptionsToNativePageRenderingConfig(request, excludedAnnotationTypes);
                    long startTime = System.currentTimeMillis();
                    if (request.useRenderCache) {
                        // A false return from the native render is reported as
                        // RenderCancelledException. tryOnError delivers it only while the
                        // subscriber is still there, instead of passing it to RxJava's global
                        // error handler.
                        if (!request.document.renderPageWithCache(request.pageIndex, targetBitmap, cache, nativeRenderParams, renderId)) {
                            bitmapBuffer.release();
                            emitter.tryOnError(new RenderCancelledException(request));
                            return;
                        }
                    } else {
                        if (!request.document.renderPage(request.pageIndex, targetBitmap, nativeRenderParams, renderId)) {
                            bitmapBuffer.release();
                            emitter.tryOnError(new RenderCancelledException(request));
                            return;
                        }
                    }

                    // A background with alpha below 255, for example a half-transparent one with
                    // alpha 128, needs the alpha channel kept; an opaque background lets it be
                    // dropped.
                    targetBitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);

                    int width = targetBitmap.getWidth();
                    int height = targetBitmap.getHeight();
                    // Pixels per PDF point: a 1200 px wide bitmap of a 600 pt wide page gives the
                    // drawables a scale of 2.0.
                    final float drawableScale = (float)width / request.document.getPageSize(request.pageIndex).width;
                    // Draw each drawable at the top of the rendered page.
                    Canvas canvas = new Canvas(targetBitmap);
                    for (PdfDrawable drawable : request.drawables) {
                        PdfDrawableWrapper pdfDrawableWrapper = new PdfDrawableWrapper(drawable, drawableScale);
                        // The drawables get the whole bitmap as bounds, because the full page
                        // fills it.
                        pdfDrawableWrapper.setBounds(0, 0, width, height);
                        pdfDrawableWrapper.draw(canvas);
                    }

                    // A disposal that arrived during rendering drops the result instead of
                    // emitting it.
                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    new StringBuilder("renderFullPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ")
                            .append(System.currentTimeMillis() - startTime).append("ms, priority = ").append(request)
                            .append("]");
                }

                // Emitted after leaving the synchronized block, so the lock on the bitmap is
                // already released.
                emitter.onSuccess(bitmapBuffer.getBitmap());
            }
        }).doOnDispose(new Action() {
            @Override
            public final void run() {
                // On disposal, the native render with this id is cancelled on the computation
                // scheduler, so the disposing thread does not wait for the native call.
                Completable cancelRenderingCompletable = Completable.fromAction(new Action() {
                    @Override
                    public final void run() {
                        request.document.cancelRendering(request.pageIndex, renderId);
                    }
                });
                cancelRenderingCompletable.subscribeOn(Schedulers.computation()).subscribe();
            }
        });
        // Moves the subscribe body onto the scheduler the document keeps for this priority.
        return result.subscribeOn(request.document.getRenderingScheduler(request.priority));
    }

    /**
     * Render the page region along with its annotations and draw any additionally specified drawables.
     *
     * @return the rendered page region.
     */
    public static Single<Bitmap> renderPageRegion(@NonNull final PageRegionRenderRequest request) {
        final long startTime = System.currentTimeMillis();
        // Region renders draw their ids from the same counter as full page renders, so
        // cancelRendering never confuses the two.
        final int renderId = nextRenderId();

        final Single<Bitmap> result = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                long queueWaitingTime = System.currentTimeMillis() - startTime;
                final PooledBitmap bitmapBuffer = new PooledBitmap(request.bitmap, request.bitmapWidth, request.bitmapHeight);

                synchronized (bitmapBuffer.getBitmap()) {
                    Bitmap targetBitmap = bitmapBuffer.getBitmap();

                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    final NativePageRenderingConfig nativeRenderParams = NativeConverters.baseRenderOptionsToNativePageRenderingConfig(request, excludedAnnotationTypes);
                    long startTime = System.currentTimeMillis();

                    // Uses the same cancellation rule as a full page: a false return becomes
                    // RenderCancelledException.
                    if (!request.document.renderPageRegion(request.pageIndex, targetBitmap, request.offsetX, request.offsetY, request.scaledPageWidth, request.scaledPageHeight, nativeRenderParams, renderId)) {
                        bitmapBuffer.release();
                        emitter.tryOnError(new RenderCancelledException(request));
                        return;
                    }

                    targetBitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);

                    // The offsets are where the page's origin lies in the region bitmap (a tile at
                    // left 190 has offset -190), so the page bounds start at offsetX, offsetY.
                    final int drawableLeft = request.offsetX;
                    final int drawableTop = request.offsetY;
                    // Offsets of -190 and 0 with a scaled page of 1000 by 1400 give bounds from
                    // (-190, 0) to (810, 1400). The drawables therefore share the page's
                    // coordinates even where the page runs past the bitmap.
                    final int drawableRight = drawableLeft + request.scaledPageWidth;
                    final int drawableBottom = drawableTop + request.scaledPageHeight;
                    // The scale comes from the scaled page width, not the bitmap width, because
                    // the region bitmap can be smaller than the page.
                    final float drawableScale = (float)request.scaledPageWidth / request.document.getPageSize(request.pageIndex).width;

                    // Draw each drawable at the top of the rendered page.
                    Canvas canvas = new Canvas(targetBitmap);
                    for (PdfDrawable drawable : request.drawables) {
                        PdfDrawableWrapper pdfDrawableWrapper = new PdfDrawableWrapper(drawable, drawableScale);
                        pdfDrawableWrapper.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
                        pdfDrawableWrapper.draw(canvas);
                    }

                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    new StringBuilder("renderPageRegion() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ")
                            .append(System.currentTimeMillis() - startTime).append("ms, priority = ").append(request);
                }

                emitter.onSuccess(bitmapBuffer.getBitmap());
            }
        }).doOnDispose(new Action() {
            @Override
            public final void run() {
                Completable cancelRenderingCompletable = Completable.fromAction(new Action() {
                    @Override
                    public final void run() {
                        request.document.cancelRendering(request.pageIndex, renderId);
                    }
                });
                // Cancels the native render with this id off the disposing thread, as for a full
                // page.
                cancelRenderingCompletable.subscribeOn(Schedulers.computation()).subscribe();
            }
        });
        return result.subscribeOn(request.document.getRenderingScheduler(request.priority));
    }

    /**
     * Render a page of the document editor.
     *
     * @return the rendered page as a bitmap for document editor.
     */
    public static Single<Bitmap> renderDocumentEditorPage(@NonNull final DocumentEditorRenderRequest request) {

        final long startTime = System.currentTimeMillis();

        // Unlike the other two paths, this Single has no dispose action and no render id.
        // Cancellation works only through the isDisposed checks around the native call.
        final Single<Bitmap> result = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                long queueWaitingTime = System.currentTimeMillis() - startTime;
                final PooledBitmap bitmapBuffer = new PooledBitmap(request.bitmap, request.bitmapWidth, request.bitmapHeight);

                synchronized (bitmapBuffer.getBitmap()) {
                    Bitmap targetBitmap = bitmapBuffer.getBitmap();

                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    final NativePageRenderingConfig nativeRenderParams = NativeConverters.baseRenderOptionsToNativePageRenderingConfig(request, excludedAnnotationTypes);
                    long startTime = System.currentTimeMillis();

                    // The editor's render returns no status here, so this path never raises
                    // RenderCancelledException.
                    request.documentEditor.render(request.pageIndex, targetBitmap, nativeRenderParams);

                    targetBitmap.setHasAlpha(Color.alpha(request.backgroundColor) < 255);

                    if (emitter.isDisposed()) {
                        bitmapBuffer.release();
                        return;
                    }

                    new StringBuilder("renderDocumentEditorPage() report: [queue_waiting_time = ").append(queueWaitingTime)
                            .append("ms, total_rendering_time = ")
                            .append(System.currentTimeMillis() - startTime).append("ms, priority = ").append(request);
                }
                emitter.onSuccess(bitmapBuffer.getBitmap());

            }
        });
        return result.subscribeOn(request.document.getRenderingScheduler(request.priority));
    }
}
