package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

/**
 * This class allows arranging a set of views using a transformation matrix that represents the current zoom and scroll transformation.
 */
public abstract class PageGroupLayout extends ViewGroup {

    /**
     * The current transformation matrix that transforms PDF coordinates to screen coordinates.
     */
    @NonNull protected final Matrix transformMatrix = new Matrix();

    /**
     * Stores the current zoom scale.
     */
    protected float zoomScale;

    public PageGroupLayout(Context context) {
        this(context, null);
    }

    public PageGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public PageGroupLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Returns the bounds of the view's page content in PDF coordinates.
     * @return the bounds of the view's page content in PDF coordinates.
     */
    public abstract RectF getPdfRect();

    /**
     * Returns the current zoom scale.
     * @return the current zoom scale.
     */
    public abstract float getZoomScale();

    /**
     * Computes the current transformation matrix that transforms page coordinates into screen coordinates.
     * @param matrix Output matrix to write results to, or null to create a new instance.
     * @return the current transformation matrix that transforms page coordinates into screen coordinates.
     */
    @NonNull
    public abstract Matrix computeMatrix(@Nullable Matrix matrix);

    /**
     * Computes the layout bounds of the given view from its layout params.
     * @param view The view to query.
     * @param outRect Optional output rect to reuse for the result.
     * @return The bounds of the view in screen coordinates.
     */
    @NonNull
    public final Rect computeChildRect(@NonNull View view, @Nullable Rect outRect) {
        LayoutParams layoutParamsRaw = view.getLayoutParams();
        int left = 0;
        int top = 0;
        // Views without PageLayoutParams are placed at the origin with their measured size.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (layoutParamsRaw instanceof PageLayoutParams) {
            PageLayoutParams pageLayoutParams = (PageLayoutParams)layoutParamsRaw;

            // Ask the child to update their transformation matrix if necessary.
            if (pageLayoutParams.screenUpdateMode == PageLayoutParams.ScreenUpdateMode.UPDATE_SCREEN_RECT) {
                pageLayoutParams.pageRect.updateScreenRect(transformMatrix);
            }

            RectF screenRect = pageLayoutParams.pageRect.getScreenRect();

            // Compute the final layout.
            switch (pageLayoutParams.alignmentMode) {
                case PageLayoutParams.AlignmentMode.CENTER: {
                    int centerX = (int)screenRect.centerX();
                    int centerY = (int)screenRect.centerY();
                    // Integer halving drops one pixel for odd sizes: a 101-wide view centered at
                    // 50 spans 0 to 100, so it is laid out 100 wide.
                    int halfWidth = view.getMeasuredWidth() / 2;
                    int halfHeight = view.getMeasuredHeight() / 2;
                    left = centerX - halfWidth;
                    right = centerX + halfWidth;
                    top = centerY - halfHeight;
                    bottom = centerY + halfHeight;
                    break;
                }
                default: {
                    left = (int)screenRect.left;
                    top = (int)screenRect.top;
                    right = left + view.getMeasuredWidth();
                    bottom = top + view.getMeasuredHeight();
                    break;
                }
            }
        }

        if (outRect == null) {
            outRect = new Rect(left, top, right, bottom);
        } else {
            outRect.set(left, top, right, bottom);
        }

        return outRect;
    }

    /**
     * Layout all children according to the current scroll position.
     *
     * This will call layout on each child item.
     *
     * @param scrollX The current x scroll offset.
     * @param scrollY The current y scroll offset.
     */
    protected final void layoutChildren(int scrollX, int scrollY) {
        // Transform and layout our subviews.
        Rect reusableRect = new Rect();
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);

            // One Rect is reused for every child to avoid allocating during layout.
            reusableRect = computeChildRect(view, reusableRect);
            // Children are shifted by the scroll offset; onLayout passes zero, so scrolling must
            // come from the transform matrix or other callers.
            view.layout(reusableRect.left - scrollX, reusableRect.top - scrollY, reusableRect.right - scrollX, reusableRect.bottom - scrollY);
        }
    }

    /**
     * Updates the transform matrix and zoom scale.
     */
    protected final void refreshTransform() {
        computeMatrix(transformMatrix);
        zoomScale = getZoomScale();
    }

    /**
     * @see ViewGroup#measureChild
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final LayoutParams lp = child.getLayoutParams();
        if (lp instanceof PageLayoutParams) {
            // Ask the view to calculate it's screen coordinates using the current matrix.
            final PageLayoutParams pageLayoutParams = (PageLayoutParams)lp;
            final PageRect pageRect = pageLayoutParams.pageRect;
            final Matrix matrix = transformMatrix;
            float pageContentScale = zoomScale;
            Size contentSize = pageLayoutParams.contentSize;
            // A fixed-size child is measured at its zoom-1 size: the screen size is divided by the
            // zoom scale, which is clamped to at least 1, so zooming out never enlarges it. At
            // zoom 2 a 400 px screen rect gives 200.
            if (contentSize == null && pageLayoutParams.fixedSize) {
                pageRect.updateScreenRect(matrix);
                contentSize = new Size(
                        Math.max(pageLayoutParams.minSize.width, pageLayoutParams.pageRect.getScreenRect().width() / Math.max(1.f, pageContentScale)),
                        Math.max(pageLayoutParams.minSize.height, pageLayoutParams.pageRect.getScreenRect().height() / Math.max(1.f, pageContentScale)));
            }

            // We calculate our size based on a given content size.
            int childWidthSpec;
            int childHeightSpec;
            // We have an explicit content size, use that.
            if (contentSize != null) {
                childWidthSpec = (int) contentSize.width;
                childHeightSpec = (int) contentSize.height;
            } else {
                // Fall back to the screen rect of the page rect.
                if (pageLayoutParams.screenUpdateMode == PageLayoutParams.ScreenUpdateMode.UPDATE_SCREEN_RECT) {
                    pageRect.updateScreenRect(transformMatrix);
                }

                final RectF screenRect = pageRect.getScreenRect();
                childWidthSpec = (int)screenRect.width();
                childHeightSpec = (int)screenRect.height();
            }

            // The minimum size wins over both content and screen size.
            childWidthSpec = (int) Math.max(pageLayoutParams.minSize.width, childWidthSpec);
            childHeightSpec = (int) Math.max(pageLayoutParams.minSize.height, childHeightSpec);
            // A zero padding lets the parent spec cap the requested size, e.g. to the parent's
            // size under AT_MOST.
            childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, 0, childWidthSpec);
            childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, 0, childHeightSpec);
            child.measure(childWidthSpec, childHeightSpec);
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    /**
     * @see ViewGroup#onMeasure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The matrix and zoom scale must be refreshed before children are measured, since
        // measureChild reads both.
        refreshTransform();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @see ViewGroup#onLayout
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        layoutChildren(0, 0);
    }

    /** LayoutParams for views in a {@link PageGroupLayout}. */
    public static final class PageLayoutParams extends ViewGroup.LayoutParams {

        public static final class AlignmentMode {
            public static final int CENTER = 1;
            public static final int TOP_LEFT = 2;
        }

        public static final class ScreenUpdateMode {
            public static final int UPDATE_SCREEN_RECT = 1;
            public static final int KEEP_SCREEN_RECT = 2;
        }

        @NonNull public final PageRect pageRect;
        public boolean fixedSize = false;
        @Nullable public Size contentSize;
        @NonNull public Size minSize = new Size(0, 0);
        @NonNull public int screenUpdateMode = ScreenUpdateMode.UPDATE_SCREEN_RECT;
        @NonNull public int alignmentMode = AlignmentMode.TOP_LEFT;

        private PageLayoutParams(@NonNull PageRect rect, int updateMode) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.pageRect = rect;
            this.screenUpdateMode = updateMode;
        }

        /**
         * The given PDF rectangle is wrapped in a new PageRect; its screen rectangle is filled in
         * during measure or layout.
         */
        public PageLayoutParams(@NonNull RectF r, int updateMode) {
            this(new PageRect(r), updateMode);
        }

        public PageLayoutParams() {
            this(new PageRect(), ScreenUpdateMode.UPDATE_SCREEN_RECT);
        }
    }
}
