package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A view that renders a certain page of a document.
 */
@SuppressLint("ViewConstructor")
public final class PageView extends View implements AnnotationProvider.OnAnnotationUpdatedListener, Recyclable {
    /**
     * Only the arrival of a value matters to the debounced subscriber; the value itself is
     * ignored.
     */
    private static final Integer REFRESH_SIGNAL = 1;
    @NonNull private final PageTouchListener pageListener;
    /**
     * True if the last tap on an annotation was not consumed by the {@link #pageListener}. The next tap received by
     * the page's tap receiver is then discarded.
     */
    private boolean pendingTap = false;
    /**
     * True if the last long-press was on an annotation and has already been passed to the {@link #pageListener}. The
     * next long-press received by the page's long-press receiver is then discarded.
     */
    private boolean pendingLongPress = false;

    /**
     * The parent layout that contains this page.
     */
    @NonNull private final PageLayout parentView;
    /**
     * The gesture handler that receives all user interactions.
     */
    @NonNull private final SimpleGestureHandler.GroupedGestureHandler gestureReceiver;

    /**
     * Background color of this page.
     */
    @ColorInt
    private final int backgroundColor;
    @ColorInt
    private final int textColor;
    @ColorInt
    private final int highlightColor;

    @ColorInt @Nullable
    private final Integer tintColor;

    /**
     * If colors are inverted.
     */
    private final boolean invertColors;
    /**
     * If grayscale rendering is enabled.
     */
    private final boolean toGrayscale;

    /**
     * The index of this page.
     */
    private final int pageIndex;

    /**
     * The layout state of this page.
     */
    @NonNull
    private final PageLayout.PageLayoutState pageState;
    @NonNull
    public final List<PageRenderListener> pageRenderListeners = new ArrayList<>();

    private boolean redactionPreviewEnabled;

    /**
     * The PageTileLayer of this page, which draws the individual high-resolution tiles.
     */
    @NonNull PageTileLayer tileRenderer;

    /**
     * The LowResSubView of this page, which draws the whole page in a lower resolution.
     */
    @NonNull LowResSubview bitmapRenderer;

    /**
     * The annotation overlay.
     */
    @NonNull @VisibleForTesting
    AnnotationsSubview annotationOverlay;

    private PageDrawablesSubview drawableManager;

    /**
     * This reactive subject lets us throttle refresh events to our renderers.
     */
    @NonNull
    private ValueSubject<Integer> updateSubject = new ValueSubject<>();
    @Nullable private Disposable refreshDisposable = null;

    public PageView(@NonNull final PageLayout layout, @NonNull PageTouchListener touchListener, @NonNull PdfConfiguration configuration) {
        super(layout.getContext());

        this.pageState = layout.getState();
        this.parentView = layout;
        this.pageIndex = pageState.pageIndex;

        this.pageListener = touchListener;
        addPageRenderListener(touchListener);

        backgroundColor = configuration.getBackgroundColor();
        textColor = AnnotationConfigUtils.getAnnotationThemeColor(configuration, layout.getState().document);
        highlightColor = AnnotationConfigUtils.getFormSelectionColor(configuration, layout.getState().document);
        tintColor = AnnotationConfigUtils.getFormHighlightColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();

        redactionPreviewEnabled = layout.options.redactionPreviewEnabled;

        bitmapRenderer = new LowResSubview(this, pageState, configuration);
        tileRenderer = new PageTileLayer(this, pageState);

        annotationOverlay = new AnnotationsSubview(this, configuration, pageState, layout.getActionResolver(),
                new AnnotationLongPressHandler(), new AnnotationTapHandler());
        drawableManager = new PageDrawablesSubview(this, pageState);

        gestureReceiver = new SimpleGestureHandler.GroupedGestureHandler(Arrays.<GestureHandler>asList(annotationOverlay.touchHandler,
                new LongPressGestureReceiver(), new TapGestureReceiver()));

        setFocusable(true);
        ViewCompat.setAccessibilityDelegate(this, new PageAccessibilityDelegate(pageState.document, pageIndex));
    }

    @NonNull
    public final GestureHandler getGestureReceiver() {
        return gestureReceiver;
    }

    /**
     * @return a transformation matrix that can be used to transform absolute PDF coordinates to page coordinates in the
     * PageView.
     */
    public final Matrix getPDFToPageViewTransformation() {
        // We just use the parent layout to determine the transformation matrix.
        return parentView.computeMatrix(null);
    }

    public final PageLayout getParentView() {
        return parentView;
    }

    @Override
    public final void onAnnotationCreated(@NonNull Annotation annotation) {}

    @Override
    public final void onAnnotationUpdated(@NonNull Annotation annotation) {
        annotationOverlay.onAnnotationUpdated(annotation);
    }

    @Override
    public final void onAnnotationRemoved(@NonNull Annotation annotation) {}

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The subscription is kept so recycle() can dispose it; it is created on every attach, so
        // a view attached again after detaching subscribes anew.
        refreshDisposable =
                // Throttle the PageView refreshes by a fixed time delta to avoid unnecessary renders.
                updateSubject.getObservable().debounce(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    // Runs on the main thread after 50 ms without a new signal, so a burst of
                    // requestRedraw() calls collapses into a single render pass.
                    @Override
                    public void accept(@NonNull Integer ignored) throws Exception {
                            // Render the low-resolution bitmap.
                            bitmapRenderer.startLowResRender();
                            // Render the high-resolution tiles.
                            if (tileRenderer.owner.getLocalVisibleRect(tileRenderer.visibleRect)) {
                                tileRenderer.updateTiles(true);
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            Logger2.error(-1, "PSPDFKit", throwable, "Exception in consumer!", new Object[0]);
                        }
                    });

        // Start rendering once we are attached, if the view is already laid out correctly.
        if (getWidth() > 0 && getHeight() > 0) {
            bitmapRenderer.startLowResRender();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Disposing the subscription stops throttled renders while detached; a new subscription
        // is created on attach.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Render the low-resolution page.
        boolean didDrawBackground = true;
        // The current bitmap is drawn only once rendering finished and it has a non-zero height;
        // otherwise the previous bitmap keeps the page from flashing blank while re-rendering.
        boolean isRendered = bitmapRenderer.bitmapReady.get();
        Bitmap lowResBitmap;
        if (isRendered && (lowResBitmap = bitmapRenderer.lowResBitmap) != null && lowResBitmap.getHeight() > 0) {
            // The bitmap covers the page at zoom scale 1, so the canvas is scaled by the current
            // zoom; at zoom 2.5 a 600-wide page fills 1500 px.
            float scale = bitmapRenderer.owner.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmapRenderer.lowResBitmap, bitmapRenderer.renderRect, bitmapRenderer.pageState.pageSize.toRect(), bitmapRenderer.bitmapPaint);
            canvas.restore();
        } else if (bitmapRenderer.previousBitmap != null) {
            // Fall back to the previous low-resolution bitmap.
            float scale = bitmapRenderer.owner.getParentView().getState().zoomScale;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmapRenderer.previousBitmap, bitmapRenderer.renderRect, bitmapRenderer.pageState.pageSize.toRect(), bitmapRenderer.bitmapPaint);
            canvas.restore();
        } else {
            didDrawBackground = false;
        }
        // With no low-resolution image at all, tiles, annotations and drawables are skipped so
        // nothing is painted over an empty page.
        if (!didDrawBackground) {
            return;
        }

        // Draw the hi-res page tiles.
        if (tileRenderer.owner.getLocalVisibleRect(tileRenderer.visibleRect)) {
            List<PageTileLayer.Tile> tiles = tileRenderer.tiles;
            float tilesZoomScale;
            // A tile zoom scale of zero marks tiles that were never sized, and also guards the
            // division below.
            if (tiles != null && !tiles.isEmpty() && (tilesZoomScale = tileRenderer.lastScale) != 0.0f) {
                // Tiles were rendered at tilesZoomScale; the ratio stretches them to the current
                // zoom, e.g. tiles from zoom 2 shown at zoom 3 are scaled by 1.5.
                float scale = tileRenderer.pageState.zoomScale / tilesZoomScale;
                canvas.save();
                canvas.scale(scale, scale);
                for (PageTileLayer.Tile tile : tileRenderer.tiles) {
                    // Tiles still rendering are skipped, so the low-resolution image shows through
                    // in their place.
                    if (tile.rendered) {
                        Bitmap tileBitmap = tile.bitmap;
                        Rect bounds = tile.bounds;
                        canvas.drawBitmap(tileBitmap, bounds.left, bounds.top, tileRenderer.paint);
                    }
                }
                canvas.restore();
            } else if (!tileRenderer.previousTiles.isEmpty()) {
                // Fall back to the previous tiles.
                float previousZoomScale = tileRenderer.previousScale;
                if (previousZoomScale != 0.0f) {
                    float scale = tileRenderer.pageState.zoomScale / previousZoomScale;
                    canvas.save();
                    canvas.scale(scale, scale);
                    for (PageTileLayer.Tile tile : tileRenderer.previousTiles) {
                        if (tile.rendered) {
                            Bitmap tileBitmap = tile.bitmap;
                            Rect bounds = tile.bounds;
                            canvas.drawBitmap(tileBitmap, bounds.left, bounds.top, tileRenderer.paint);
                        }
                    }
                    canvas.restore();
                }
            }
        }

        // Draw annotations.
        annotationOverlay.drawAnnotations(canvas);

        // Draw the drawables of the drawable providers.
        MainThreadChecker.ensureMainThread("Page drawables touched from non-main thread.");
        // The drawables map is only read on the main thread, which the check above enforces.
        for (Object pageDrawables : drawableManager.drawablesByProvider.values()) {
            for (PdfDrawable drawable : (List<PdfDrawable>) pageDrawables) {
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public final boolean performClick() {
        // Pass the click on to the page listener.
        pageListener.onPageLongPress(null, null, null);
        return true;
    }

    @Override
    public final void recycle() {
        // Disposing stops throttled renders from touching renderers that are recycled right after.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }

        bitmapRenderer.recycle();
        tileRenderer.recycle();
        annotationOverlay.recycle();
        drawableManager.recycle();
    }

    public final void setDrawableProviders(List<PdfDrawableProvider> providers) {
        drawableManager.setDrawableProviders(providers);
    }

    public final void setRedactionAnnotationPreviewEnabled(boolean enabled) {
        redactionPreviewEnabled = enabled;
        // Every renderer keeps its own copy of the flag taken at construction, so each must be
        // updated here to stay in sync.
        tileRenderer.redactionPreviewEnabled = enabled;
        bitmapRenderer.redactionPreviewEnabled = enabled;
        drawableManager.redactionPreviewEnabled = enabled;
        annotationOverlay.redactionPreviewEnabled = enabled;
    }

    @Override
    protected final boolean verifyDrawable(@NonNull Drawable who) {
        MainThreadChecker.ensureMainThread("Page drawables touched from non-main thread.");
        boolean isPageDrawable = false;
        // The labelled break leaves both loops at the first match.
        search:
        for (Object pageDrawables : drawableManager.drawablesByProvider.values()) {
            for (PdfDrawable drawable : (List<PdfDrawable>) pageDrawables) {
                if (drawable == who) {
                    isPageDrawable = true;
                    break search;
                }
            }
        }
        // Drawables that are not page drawables fall back to the default check so the view's own
        // drawables can still animate and invalidate.
        return isPageDrawable || super.verifyDrawable(who);
    }

    public final void addPageRenderListener(@NonNull PageRenderListener listener) {
        // Listeners may be added from other threads, so the list is guarded by its own monitor.
        synchronized (pageRenderListeners) {
            pageRenderListeners.add(listener);
        }
    }

    public final void refreshContent(boolean remove) {
        tileRenderer.updateTiles(remove);
        annotationOverlay.updateTransformations();
        drawableManager.updateTransformation();
    }

    public final void requestRedraw(boolean forceRender) {
        // Off-screen pages are not refreshed unless forced, which avoids rendering pages the user
        // cannot see.
        if (forceRender || getLocalVisibleRect(new Rect())) {
            updateSubject.publish(REFRESH_SIGNAL);
        }
    }

    public final void applyTransformation(@NonNull Matrix matrix) {
        parentView.computeMatrix(matrix);
    }

    @Nullable
    public final RectF getPdfRectAtPoint(int x, int y) {
        Matrix matrix = getPDFToPageViewTransformation();

        PointF pointF = new PointF(x, y);
        MatrixUtils.toPdfPoint(pointF, matrix);

        // The 4 dp padding widens the hit area when searching in PDF space and is added again
        // around the returned view rectangle.
        int padding = UiUtils.dpToPx(getContext(), 4);

        RectF pdfRect = pageState.document.findRectAtPoint(pageIndex, pointF, padding);

        if (pdfRect != null) {
            MatrixUtils.toViewRect(pdfRect, matrix);
            pdfRect.inset(-padding, -padding);
        }

        return pdfRect;
    }

    public final void notifyPageRendered(@NonNull RenderQuality quality) {
        synchronized (pageRenderListeners) {
            // Iterating over a copy lets a listener add listeners during the callback without a
            // concurrent modification error.
            for(PageRenderListener listener : new ArrayList<>(pageRenderListeners)) {
                listener.onPageRendered(this, quality);
            }
        }
    }

    public interface PageRenderListener {

        void onPageRendered(@NonNull final PageView view, @NonNull final RenderQuality quality);
    }

    public interface PageTouchListener extends PageRenderListener {
        /**
         * Fired when there was a single tap in the page.
         *
         * @param event The motion event that caused this touch.
         * @param pdf The PDF point that was touched, or null if no touch.
         * @param annotation If not null, this event is fired from an annotation.
         *
         * @return Returns true if event has been handled/consumed by another listener.
         */
        boolean onPageTap(@Nullable MotionEvent event, @Nullable PointF pdf, @Nullable Annotation annotation);

        /**
         * Fired when a long-press was detected inside the view.
         *
         * @param event The motion event responsible for this event.
         * @param pdf The PDF point that was touched, or null if no touch.
         * @param annotation If not null, this event is fired from an annotation.
         *
         * @return Returns true if event has been handled/consumed by another listener.
         */
        boolean onPageLongPress(@Nullable MotionEvent event, @Nullable PointF pdf, @Nullable Annotation annotation);
    }

    public enum RenderQuality { LowRes, Detail }

    /**
     * The gesture handler that handles single taps.
     */
    final class TapGestureReceiver extends SimpleGestureHandler {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Discard the tap that an annotation passed on without it being consumed.
            if (pendingTap) {
                pendingTap = false;
                return false;
            } else if (!UiUtils.isPointInView(PageView.this, e)) {
                return false;
            }

            PointF relativePoint = new PointF(e.getX(), e.getY());
            Matrix m = getPDFToPageViewTransformation();
            MatrixUtils.toPdfPoint(relativePoint, m);
            return pageListener.onPageTap(e, relativePoint, null);
        }
    }

    /**
     * The gesture handler that is responsible for handling long presses.
     */
    final class LongPressGestureReceiver extends SimpleGestureHandler {
        @Override
        public boolean onDownCheck(MotionEvent e) {
            // Claiming the down event keeps the gesture stream coming so a later long press can be
            // detected.
            return true;
        }

        @Override
        public boolean onLongPressed(MotionEvent e) {
            // If the long-press was inside an annotation, the event has already been passed on.
            if (pendingLongPress) {
                pendingLongPress = false;
                return false;
            } else if (!UiUtils.isPointInView(PageView.this, e)) {
                return false;
            }

            PointF relativePoint = new PointF(e.getX(), e.getY());
            Matrix m = getPDFToPageViewTransformation();
            MatrixUtils.toPdfPoint(relativePoint, m);
            return pageListener.onPageLongPress(e, relativePoint, null);
        }
    }

    /**
     * Long-press handler for annotations that passes events on to the page listener.
     */
    final class AnnotationLongPressHandler implements AnnotationsSubview.AnnotationClickListener {
        @Override
        public boolean onAnnotationClick(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent,
                                                      @NonNull PointF pointF) {
            // Set before notifying, so the next page-level long press is dropped whatever the
            // listener returns.
            pendingLongPress = true;
            return pageListener.onPageLongPress(motionEvent, pointF, annotation);
        }
    }

    final class AnnotationTapHandler implements AnnotationsSubview.AnnotationLongClickListener {
        @Override
        public boolean onAnnotationLongClick(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent,
                                                      @NonNull PointF pointF) {
            boolean handled = pageListener.onPageTap(motionEvent, pointF, annotation);
            // Only an unconsumed annotation tap marks the following page tap to be discarded; a
            // consumed one never reaches the page tap receiver.
            pendingTap = !handled;
            return handled;
        }
    }

    /** Page render state. */
    public static abstract class PageRenderState implements Recyclable {
        @NonNull public final PageView owner;
        public final int pageIndex;
        @ColorInt public final int backgroundColor;
        @ColorInt public final int textColor;
        @ColorInt @Nullable public final Integer tintColor;
        @ColorInt public final int highlightColor;
        public final boolean invertColors;
        public final boolean toGrayscale;
        public boolean redactionPreviewEnabled;
        @NonNull public final PageLayout.PageLayoutState pageState;

        /**
         * Colors and flags are copied from the owner once; only redactionPreviewEnabled is updated
         * afterwards, by the owner.
         */
        public PageRenderState(@NonNull PageView owner, @NonNull PageLayout.PageLayoutState pageState) {
            this.owner = owner;
            this.pageIndex = owner.pageIndex;
            this.backgroundColor = owner.backgroundColor;
            this.textColor = owner.textColor;
            this.tintColor = owner.tintColor;
            this.highlightColor = owner.highlightColor;
            this.invertColors = owner.invertColors;
            this.toGrayscale = owner.toGrayscale;
            this.redactionPreviewEnabled = owner.redactionPreviewEnabled;
            this.pageState = pageState;
        }
    }
}
