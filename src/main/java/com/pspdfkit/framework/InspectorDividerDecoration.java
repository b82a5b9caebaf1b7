/*
 * Draws a list divider under an annotation preview at the top of a property inspector and reserves
 * room for it. The divider comes from the theme's listDivider attribute. When the theme gives
 * none, both hooks keep the base behaviour. getItemOffsets adds space below each preview view, and
 * onDrawOver paints the divider into that space under the first view.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

public final class InspectorDividerDecoration extends PropertyInspector.ItemDecoration {
    @Nullable
    private Drawable divider;

    public InspectorDividerDecoration(@NonNull Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        this.divider = obtainStyledAttributes.getDrawable(0);
        obtainStyledAttributes.recycle();
    }

    @Override
    public final void onDrawOver(@NonNull Canvas canvas, @NonNull PropertyInspector propertyInspector) {
        if (this.divider == null) {
            super.onDrawOver(canvas, propertyInspector);
            return;
        }
        // The divider spans the padded content area. For example, a 400 pixel wide inspector with
        // 16 pixel paddings draws it from 16 to 384.
        int paddingLeft = propertyInspector.getPaddingLeft();
        int width = propertyInspector.getWidth() - propertyInspector.getPaddingRight();
        // Draws only when the first view is a preview and at least one more view follows it.
        if (propertyInspector.getInspectorViewCount() > 1) {
            PropertyInspectorView inspectorView = propertyInspector.getInspectorView(0);
            if (isAnnotationPreview(inspectorView)) {
                int bottom = inspectorView.getView().getBottom();
                // Starts at the preview's bottom edge, inside the bottom offset that
                // getItemOffsets reserved.
                this.divider.setBounds(paddingLeft, bottom, width, bottom + this.divider.getIntrinsicHeight());
                this.divider.draw(canvas);
            }
        }
    }

    @Override
    public final void getItemOffsets(@NonNull Rect rect, @NonNull PropertyInspectorView propertyInspectorView, @NonNull PropertyInspector propertyInspector) {
        super.getItemOffsets(rect, propertyInspectorView, propertyInspector);
        if (this.divider == null) {
            return;
        }
        if (!isAnnotationPreview(propertyInspectorView)) {
            return;
        }
        // Replaces, rather than adds to, the bottom offset set by the base class.
        rect.bottom = this.divider.getIntrinsicHeight();
    }

    /**
     * Counts only the shape, ink and free text preview views as previews.
     */
    private static boolean isAnnotationPreview(@NonNull PropertyInspectorView propertyInspectorView) {
        return (propertyInspectorView instanceof ShapeAnnotationPreviewInspectorView) || (propertyInspectorView instanceof InkAnnotationPreviewInspectorView) || (propertyInspectorView instanceof FreeTextAnnotationPreviewInspectorView);
    }
}
