/*
 * Renders a whole page into one small bitmap bounded by a pixel budget, for the page view to show.
 * The constructor derives maxSize from the page's aspect ratio and from either the configured
 * fixed pixel count or the device's maximum bitmap pixels. startLowResRender sizes renderRect to
 * fit maxSize, builds a FullPageRenderRequest into a pooled bitmap, and receives the result on the
 * main thread. There it becomes lowResBitmap, the bitmap it replaces goes back to the pool, and
 * the owner is notified. recycle cancels a pending render and releases the current bitmap.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LowResSubview extends PageView.PageRenderState {
    @Nullable
    public Bitmap lowResBitmap;
    @Nullable
    private Disposable renderDisposable;
    private final Rect maxSize;
    @Nullable
    public Rect renderRect;
    /**
     * Never reset in this class, so notifyPageRendered and the animation invalidate run only after
     * the first successful render of this instance.
     */
    boolean invalidatePosted = false;
    @Nullable
    public Bitmap previousBitmap = null;
    @NonNull
    public final AtomicBoolean bitmapReady = new AtomicBoolean(false);
    @NonNull
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public LowResSubview(PageView pageView, PageLayout.PageLayoutState pageState, @NonNull PdfConfiguration pdfConfiguration) {
        super(pageView, pageState);
        Integer fixedLowResRenderPixelCount = pdfConfiguration.getFixedLowResRenderPixelCount();
        // Without a configured pixel count, the device's maximum bitmap size is the budget.
        if (fixedLowResRenderPixelCount == null) {
            fixedLowResRenderPixelCount = DeviceUtils.getMaxBitmapPixels(pageView.getContext().getApplicationContext());
        }
        Rect rect = new Rect();
        this.pageState.pageSize.toRect().round(rect);
        // Sizing example: a 600x800 page with a 1,920,000 pixel budget gives maxWidth =
        // sqrt(600*1920000/800) = 1200 and a height of 1920000/1200 = 1600, keeping the 3:4 ratio.
        int area = rect.width() * rect.height();
        // A zero-area page yields an empty maxSize, which skips the square-root division by a zero
        // height.
        if (area == 0) {
            this.maxSize = new Rect();
            return;
        }
        // Keeps the page's aspect ratio within the given pixel count.
        int maxWidth = Math.max(1, (int) Math.sqrt((double) rect.width() * fixedLowResRenderPixelCount.intValue() / rect.height()));
        // Divides by maxWidth, which is at least one even when the page is very tall for the pixel count.
        this.maxSize = new Rect(0, 0, maxWidth, fixedLowResRenderPixelCount.intValue() / maxWidth);
    }

    public final void startLowResRender() {
        // Any pending render is cancelled, so only the latest request can set lowResBitmap.
        if (this.renderDisposable != null) {
            this.renderDisposable.dispose();
            this.renderDisposable = null;
        }
        final Rect rect = new Rect();
        this.pageState.pageSize.toRect().round(rect);
        // A page smaller than maxSize in both dimensions is rendered at its own size.
        if (rect.width() < this.maxSize.width() && rect.height() < this.maxSize.height()) {
            this.renderRect = new Rect(rect);
        } else {
            // Scale the page down so it fits into the maximum size, centered.
            float scale = (float) ((float) rect.width() / rect.height() >= (float) this.maxSize.width() / this.maxSize.height() ? this.maxSize.width() : this.maxSize.height()) / ((float) rect.width() / rect.height() >= (float) this.maxSize.width() / this.maxSize.height() ? rect.width() : rect.height());
            // Example: a 2400x1600 page with a 1200x1600 maxSize has ratio 1.5 >= 0.75, so the
            // scale is 1200/2400 = 0.5, giving 1200x800 with top 400.
            int scaledWidth = (int) (rect.width() * scale);
            int scaledHeight = (int) (rect.height() * scale);
            int left = (int) (this.maxSize.left + ((this.maxSize.width() - scaledWidth) / 2.0f));
            int top = (int) (this.maxSize.top + ((this.maxSize.height() - scaledHeight) / 2.0f));
            this.renderRect = new Rect(left, top, scaledWidth + left, scaledHeight + top);
        }
        // Moving to the origin drops the centering offset, so only the computed width and height
        // are used for the bitmap.
        this.renderRect.offsetTo(0, 0);
        if (this.lowResBitmap != null) {
            // The current bitmap is not released yet; it stays in previousBitmap until onSuccess
            // returns it to the pool.
            this.previousBitmap = this.lowResBitmap;
        }
        this.bitmapReady.set(false);
        // The request is built inside fromCallable, so the pooled bitmap is obtained only when the
        // chain subscribes; the result is delivered on the main thread.
        this.renderDisposable = Single.fromCallable(() -> createLowResRequest(rect))
                .flatMap(PageRenderer::renderFullPage)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<Bitmap>() {
            @Override
            public final void onError(Throwable throwable) {
                // On failure previousBitmap is kept and bitmapReady stays false.
                Logger2.logMessage(1, "PSPDFKit.LowResSubview", "Failed to render low-res page image: ".concat(String.valueOf(throwable.getMessage())));
            }

            @Override
            public final void onSuccess(Bitmap bitmap) {
                LowResSubview.this.lowResBitmap = bitmap;
                LowResSubview.this.bitmapReady.set(true);
                // The bitmap replaced by this render goes back to the pool only after the new one
                // is in place.
                Analytics.getBitmapPool().releaseBitmap(LowResSubview.this.previousBitmap);
                LowResSubview.this.previousBitmap = null;
                if (!LowResSubview.this.invalidatePosted) {
                    LowResSubview.this.invalidatePosted = true;
                    LowResSubview.this.owner.notifyPageRendered(PageView.RenderQuality.LowRes);
                    ViewCompat.postInvalidateOnAnimation(LowResSubview.this.owner);
                }
            }
        });
    }

    @Override
    public final void recycle() {
        if (this.renderDisposable != null) {
            this.renderDisposable.dispose();
            this.renderDisposable = null;
        }
        this.bitmapReady.set(false);
        // The current bitmap returns to the pool and the fields are cleared so it is not drawn or
        // released again.
        Analytics.getBitmapPool().releaseBitmap(this.lowResBitmap);
        this.lowResBitmap = null;
        this.previousBitmap = null;
    }

    private FullPageRenderRequest createLowResRequest(Rect rect) throws Exception {
        // The bitmap is sized from renderRect, so startLowResRender must set renderRect first. The
        // rect argument is reused as the output of getGlobalVisibleRect, which overwrites it.
        Bitmap bitmap = Analytics.getBitmapPool().obtainBitmap(this.renderRect.width(), this.renderRect.height());
        // Visible pages are rendered with a higher priority.
        FullPageRenderRequest.Builder builder = new FullPageRenderRequest.Builder(this.pageState.document, this.pageIndex).priority(this.owner.getGlobalVisibleRect(rect) ? 15 : 5).bitmap(bitmap).bitmapWidth(bitmap.getWidth()).bitmapHeight(bitmap.getHeight()).backgroundColor(this.backgroundColor).textColor(Integer.valueOf(this.textColor));
        // The tint color is set directly on the builder field, not through a builder method.
        builder.tintColor = this.tintColor;
        return builder.highlightColor(Integer.valueOf(this.highlightColor)).toGrayscale(this.toGrayscale).invertColors(this.invertColors).renderOptions(this.pageState.getRenderOptions()).renderSettings(this.pageState.renderSettings).redactionPreviewEnabled(this.redactionPreviewEnabled).build();
    }
}
