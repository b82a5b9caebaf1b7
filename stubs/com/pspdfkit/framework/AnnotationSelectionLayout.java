// Stand-in for the PDF SDK's AnnotationSelectionLayout, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The layout around selected annotations, with its scale and rotation handles. */
public class AnnotationSelectionLayout extends FrameLayout {
    /** The handles around a selection. */
    public enum ScaleHandle {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT,
        ROTATION
    }

    public AnnotationSelectionLayout(@NonNull Context context) {
        super(context);
    }

    /** The child's bounds in this layout's coordinates. */
    @NonNull
    public Rect getChildRect(@NonNull View child, @Nullable Rect outRect) {
        Rect rect = outRect != null ? outRect : new Rect();
        rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        return rect;
    }
}
