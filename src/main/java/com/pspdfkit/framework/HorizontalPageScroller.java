package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Lays pages out left to right. pageOffsets holds each page's unzoomed left edge including
 * spacing, and the content is vertically centred when it is shorter than the view.
 */
public final class HorizontalPageScroller extends PageScroller {
    private final PointF gestureCurrentPoint;
    private final PointF gestureStartPoint;
    private int[] pageOffsets;
    private final Matrix scaleMatrix;

    public HorizontalPageScroller(@NonNull DocumentView documentView, int i, int i2, float f, float f2, int i3, boolean z) {
        super(documentView, i, i2, f, f2, i3, z);
        this.gestureStartPoint = new PointF();
        this.gestureCurrentPoint = new PointF();
        this.scaleMatrix = new Matrix();
        for (Size size : this.scaledPageSizes) {
            if (size.height > this.contentHeight) {
                this.contentHeight = size.height * 1.0f;
            }
        }
        this.contentWidth *= 1.0f;
        // The content starts vertically centred. For example, a view 1000 px tall with content 800
        // px tall gives offsetY = 100.
        this.offsetY = (i2 - ((int) this.contentHeight)) / 2;
        int pageCount = this.document.getPageCount();
        this.pageOffsets = new int[pageCount];
        // Expects at least one page; with zero pages this indexing throws.
        this.pageOffsets[0] = 0;
        for (int i4 = 1; i4 < pageCount; i4++) {
            // Each page's offset is the previous offset plus that page's width plus the spacing
            // i3. For example, widths 600 and 600 with spacing 20 give offsets 0, 620, 1240.
            this.pageOffsets[i4] = (int) (this.pageOffsets[i4 - 1] + this.scaledPageSizes.get(i4 - 1).width + i3);
        }
        int lastPage = pageCount - 1;
        this.fitHeight = this.contentHeight;
        float f3 = (this.pageOffsets[lastPage] + this.scaledPageSizes.get(lastPage).width) * 1.0f;
        this.fitWidth = f3;
        this.contentWidth = f3;
    }

    @Override
    public final int getMinOffsetX() {
        // Content wider than the view may scroll until its right edge meets the view. Narrower
        // content has min and max both at the centred position.
        return (int) (this.contentWidth > ((float) this.viewWidth) ? this.viewWidth - this.contentWidth : (this.viewWidth - this.contentWidth) / 2.0f);
    }

    @Override
    public final int getMinOffsetY() {
        return Math.min(0, this.viewHeight - ((int) this.contentHeight));
    }

    @Override
    public final int getMaxScrollPositionX() {
        // This is the maximum x offset: 0 when the content overflows, or the centring offset
        // otherwise.
        return (int) (this.contentWidth > ((float) this.viewWidth) ? 0.0f : (this.viewWidth - this.contentWidth) / 2.0f);
    }

    @Override
    public final int getMaxScrollPositionY() {
        return Math.max(0, this.viewHeight - ((int) this.contentHeight));
    }

    @Override
    public final int findPageAt(int i, int i2) {
        int length;
        // If the first page starts at or right of the view edge, or the last page ends inside the
        // view, the first or last page wins. Otherwise it is the page spanning the point (i + half
        // the view width).
        if (getPageLeft(0) >= 0) {
            return 0;
        }
        if (getPageLeft(this.pageOffsets.length - 1) + getScaledPageWidth(this.pageOffsets.length - 1) <= this.viewWidth) {
            length = this.pageOffsets.length;
        } else {
            int i3 = i + (this.viewWidth / 2);
            if (i3 < getPageLeft(0)) {
                return 0;
            }
            for (int i4 = 0; i4 < this.pageOffsets.length - 1; i4++) {
                if (getPageLeft(i4) <= i3 && i3 < getPageLeft(i4 + 1)) {
                    return i4;
                }
            }
            length = this.pageOffsets.length;
        }
        return length - 1;
    }

    @Override
    public final int getPageTop(@IntRange(from = 0) int i) {
        return ((int) Math.max((this.contentHeight - (this.scaledPageSizes.get(i).height * this.zoom)) / 2.0f, 0.0f)) + this.offsetY;
    }

    @Override
    public final int getPageLeft(@IntRange(from = 0) int i) {
        // Only the page extents scale with zoom; the spacing stays at pageSpacing pixels. For
        // example, page 2 at offset 1240 with spacing 20 and zoom 2 sits at 2×1200 + 40 = 2440.
        return ((int) (((this.pageOffsets[i] - (i * this.pageSpacing)) * this.zoom) + (i * this.pageSpacing))) + this.offsetX;
    }

    @Override
    public final void scrollToPage(@IntRange(from = 0) int i, boolean z) {
        // Scrolls so that page i is centred horizontally in the view.
        int pageLeft = getPageLeft(i) + ((getScaledPageWidth(i) - this.view.getWidth()) / 2);
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, -pageLeft, 0, z ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    @Override
    public final void snapIntoPlace(boolean z) {
        // Content is re-centred vertically only when it fits the view height.
        if (this.contentHeight <= this.viewHeight) {
            int i = (this.viewHeight - ((int) this.contentHeight)) / 2;
            if (i != this.offsetY) {
                this.scroller.forceFinished(true);
                this.scroller.startScroll(this.offsetX, this.offsetY, 0, i - this.offsetY, z ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
        }
    }

    @Override
    public final boolean handleScroll(int i, int i2) {
        this.scroller.forceFinished(true);
        // For a diagonal drag, vertical movement is dropped while the content fits the view
        // height.
        if (i != 0 && i2 != 0 && this.viewHeight >= this.contentHeight) {
            i2 = 0;
        }
        this.scroller.startScroll(this.offsetX, this.offsetY, -i, -i2, 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleFling(int i, int i2) {
        if (this.gestureActive) {
            return false;
        }
        this.scroller.forceFinished(true);
        // While the content fits vertically, the fling's y bounds are pinned to the current
        // offset. Otherwise both axes get 200 px of overscroll past their limits.
        if (this.viewHeight > this.contentHeight) {
            if (i != 0 && i2 != 0) {
                i2 = 0;
            }
            this.scroller.fling(this.offsetX, this.offsetY, (-i) / 2, (-i2) / 2, getMinOffsetX() - 200, getMaxScrollPositionX() + 200, this.offsetY, this.offsetY);
        } else {
            this.scroller.fling(this.offsetX, this.offsetY, (-i) / 2, (-i2) / 2, getMinOffsetX() - 200, getMaxScrollPositionX() + 200, getMinOffsetY() - 200, getMaxScrollPositionY() + 200);
        }
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleDoubleTap(int i, int i2) {
        if (super.handleDoubleTap(i, i2)) {
            return true;
        }
        // Toggle zoom: from any other zoom it goes back to the initial zoom; at the initial zoom
        // it zooms in 2.5x.
        if (this.zoom != this.initialZoom) {
            int visibleHeight = (int) (this.contentHeight / this.zoom);
            int start = (this.viewHeight - visibleHeight) / 2;
            int focusY = PageAnimator.centerInRange(start, start + visibleHeight, this.offsetY, ((int) this.contentHeight) + this.offsetY);
            this.animator.animateZoom(i, focusY, this.zoom, this.initialZoom);
        } else {
            float targetZoom = this.zoom * 2.5f;
            // The margin keeps the focus far enough from the edge that the blank band above and
            // below doesn't scale into view. A focus would be invalid, so it falls back to the
            // centre once the margins overlap.
            int margin = (int) (this.offsetY * (targetZoom / (targetZoom - 1.0f)));
            int focusY = margin >= this.viewHeight - margin ? this.viewHeight / 2 : MathUtils.clamp(i2, margin, this.viewHeight - margin);
            this.animator.animateZoom(i, focusY, this.zoom, targetZoom);
        }
        return true;
    }

    @Override
    public final boolean beginZoom(float f, float f2, float f3) {
        this.gestureActive = true;
        this.zooming = true;
        this.touchX = f2;
        this.touchY = f3;
        this.pivotPage = getCurrentPage();
        this.gestureStartPoint.set(f2, f3);
        // The pinch start is stored in page coordinates of the pivot page, so later steps can keep
        // that point under the finger.
        this.view.getPdfToViewTransformation(this.pivotPage, this.scaleMatrix, true);
        MatrixUtils.viewToPdfPoint(this.gestureStartPoint, this.scaleMatrix);
        return true;
    }

    @Override
    public final boolean updateZoom(float f, float f2, float f3) {
        this.zooming = true;
        float newZoom = MathUtils.clamp(this.zoom * f, this.minZoom, this.maxZoom);
        if (newZoom == this.zoom) {
            return true;
        }
        // Only the page widths scale; the (pageCount-1) gaps keep a fixed size.
        float f4 = newZoom / this.zoom;
        this.zoom = newZoom;
        this.contentWidth = ((this.contentWidth - ((this.view.getPageCount() - 1) * this.pageSpacing)) * f4) + ((this.view.getPageCount() - 1) * this.pageSpacing);
        this.contentHeight *= f4;
        this.gestureCurrentPoint.set(f2, f3);
        this.view.getPdfToViewTransformation(this.pivotPage, this.scaleMatrix, true);
        MatrixUtils.viewToPdfPoint(this.gestureCurrentPoint, this.scaleMatrix);
        // Scrolls by the on-screen distance between where the start point now lands and the
        // finger, so the pinched point stays under the finger. The y value is negated for page
        // coordinates.
        int dx = (int) MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.x - this.gestureStartPoint.x, this.scaleMatrix);
        int dy = (int) (-MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.y - this.gestureStartPoint.y, this.scaleMatrix));
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, dx, dy, 0);
        int childCount = this.view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageLayout pageLayout = this.view.getChildPageLayout(i);
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.onZoomChanged(false);
            ViewCompat.postInvalidateOnAnimation(pageLayout);
        }
        return true;
    }

    @Override
    @NonNull
    public final RectF toViewRect(@NonNull RectF rectF) {
        RectF rectF2 = new RectF(rectF);
        float pageHeight = getScaledPageHeight(getCurrentPage());
        float height;
        if (pageHeight < rectF2.height()) {
            // A rectangle taller than the page is centred on the page vertically. Otherwise it is
            // shifted only as much as needed to fit inside.
            height = -(rectF2.top + (int) (rectF2.height() - pageHeight) / 2);
        } else {
            height = -Math.min(rectF2.top, Math.max(rectF2.bottom - pageHeight, 0.0f));
        }
        float min = this.contentWidth < rectF2.right ? this.contentWidth - rectF2.right : -Math.min(rectF2.left - this.offsetX, 0.0f);
        rectF2.top += height;
        rectF2.bottom += height;
        rectF2.left += min;
        rectF2.right += min;
        return rectF2;
    }
}
