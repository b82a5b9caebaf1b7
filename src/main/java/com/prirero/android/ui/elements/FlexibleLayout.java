/*
 * Lays children out in one row and shares the leftover width equally among FlexibleSpace spacers.
 * Every child, including spacers not yet attached, is recorded in order in mViews. After the
 * normal measure pass, onMeasure computes the spacer width, attaches any detached spacer at its
 * recorded position, sets widths and re-measures each tracked child.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirero.android.helpers.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout that has two additional types of child views:
 *
 * - {@link FixedSpace}
 *      which allows simply adding fixed space
 * - {@link FlexibleSpace}
 *      which pushes the rest of children to the edges of layout
 */
public class FlexibleLayout extends LinearLayout {
    /**
     * Tracks every child, including flexible spacers not yet attached.
     */
    private final List<View> mViews = new ArrayList<>();
    /**
     * Width most recently given to each spacer. 0 means no room was left, and the spacers were not
     * touched in that pass.
     */
    private int mFlexibleViewsWidth = 0;
    /**
     * Set by addFlexibleSpace and never cleared; while false, onMeasure skips all spacer work.
     */
    private boolean mContainsFlexibleSpace = false;

    public FlexibleLayout(Context context, AttributeSet attr) {
        super(context, attr);

        // The width arithmetic sums only horizontal sizes, so the row orientation is fixed here.
        setOrientation(HORIZONTAL);
    }

    public static class FlexibleSpace extends View {
        public FlexibleSpace(Context context) {
            super(context);
        }
    }

    public static class FixedSpace extends View {
        public FixedSpace(Context context, int width) {
            super(context);

            setMinimumWidth(width);
        }
    }

    public void addFixedSpace(int spaceWidth) {
        FixedSpace space = new FixedSpace(getContext(), spaceWidth);
        mViews.add(space);
        // The space is recorded first. super.addView then routes through the three-argument
        // addView override, whose contains check keeps it from being recorded twice.
        super.addView(space, new LayoutParams(spaceWidth, 0));
    }

    public void addFlexibleSpace() {
        // The spacer is only recorded, not attached; onMeasure attaches it once a positive width
        // is known.
        mViews.add(new FlexibleSpace(getContext()));
        mContainsFlexibleSpace = true;
    }

    @Override
    public void addView(View child) {
        mViews.add(child);

        // The framework's addView chain reaches the three-argument override, where the contains
        // check stops a second entry.
        super.addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other add paths record the view before reaching here, so the check prevents
        // duplicates.
        if (!mViews.contains(child)) {
            mViews.add(child);
        }

        super.addView(child, index, params);
    }

    private int calculateFlexibleSpaceWidth() {
        if (mViews == null || mViews.isEmpty() || !mContainsFlexibleSpace) {
            return 0;
        }

        int totalSpaceAvailable = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        int totalSpace = 0;
        int totalFlexibleSpace = 0;

        // An extra DeviceHelper.fromDensity(10) is held back from the available width.
        totalSpaceAvailable -= (int) DeviceHelper.fromDensity(10);

        // Spacers only add to the count. Every other tracked view adds its measured width and
        // horizontal margins.
        for (View childView: mViews) {
            if (childView instanceof FlexibleSpace) {
                totalFlexibleSpace++;
            } else {
                totalSpace += childView.getMeasuredWidth();

                LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
                if (childParams != null) {
                    totalSpace += childParams.leftMargin + childParams.rightMargin;
                }
            }
        }

        if (totalFlexibleSpace == 0) {
            // We don't have any FlexibleSpace instances
            return 0;
        }

        // Integer division drops the remainder, and a negative result becomes 0. Example: a width
        // of 400 with padding of 10 on each side and 20 held back leaves 360; children of 100 and
        // 60 leave 200, so two spacers get 100 each.
        int width = (totalSpaceAvailable - totalSpace) / totalFlexibleSpace;

        return width < 0 ? 0 : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This runs after super.onMeasure, so widths come from the measured pass. Spacers are
        // attached the first time, at their position among the tracked children.
        if (mContainsFlexibleSpace) {
            mFlexibleViewsWidth = calculateFlexibleSpaceWidth();

            // With no room left, spacers stay detached or keep their previous size.
            if (mFlexibleViewsWidth == 0) {
                return;
            }

            // attachIndex counts the tracked views already attached here, so a detached spacer is
            // inserted right after the children recorded before it.
            int attachIndex = 0;
            for (View childView: mViews) {
                if (childView instanceof FlexibleSpace) {
                    if (childView.getParent() == null) {
                        super.addView(childView, attachIndex);
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                    params.width = mFlexibleViewsWidth;

                    childView.setMinimumWidth(params.width);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
                    // Other children go back to WRAP_CONTENT, so only spacers take the computed
                    // width.
                    if (params != null && !(childView instanceof FixedSpace)) {
                        params.width = LayoutParams.WRAP_CONTENT;
                    }
                }

                if (childView.getParent() == this) {
                    attachIndex++;
                }

                // measure(0, 0) passes an UNSPECIFIED spec, so each child measures at its
                // preferred size and a spacer at its new minimum width. The layout's own measured
                // size from the super pass stays unchanged.
                childView.measure(0, 0);
            }
        }
    }
}
