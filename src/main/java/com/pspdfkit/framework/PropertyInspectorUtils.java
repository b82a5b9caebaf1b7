package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.pspdfkit.R;
import com.pspdfkit.ui.PdfFragment;

public final class PropertyInspectorUtils {
    private static final int[] propertyInspectorStyleable = R.styleable.pspdf__PropertyInspector;
    private static final int propertyInspectorStyleAttr = R.attr.pspdf__propertyInspectorStyle;
    private static final int propertyInspectorDefaultStyle = R.style.PSPDFKit_PropertyInspector;

    /**
     * Get the style attributes of the property inspector with theme applied given the context.
     *
     * @param context The context in which the theme should be obtained.
     * @return Style attributes of the property inspector.
     */
    @NonNull
    public static TypedArray obtainStyledAttributes(@NonNull final Context context) {
        // Passing null attributes resolves the values only from the theme attribute, falling back
        // to the default inspector style.
        return context.getTheme().obtainStyledAttributes(null, propertyInspectorStyleable, propertyInspectorStyleAttr, propertyInspectorDefaultStyle);
    }

    /**
     * Get style resource id for the property inspector with theme applied given the context.
     *
     * @param context The context in which the theme should be obtained.
     * @return Style resource id of the property inspector.
     */
    @StyleRes
    public static int getDefaultStyleRes(@NonNull final Context context) {
        return StyleResolver.resolveStyleRes(context, propertyInspectorStyleAttr, propertyInspectorDefaultStyle);
    }

    /**
     * Returns a transformation matrix which can be used to transfer from PDF space to screen space.
     * this matrix includes zoom compensation to modify zoom-dependent viewport values.
     *
     * @param pdfFragment  The {@link PdfFragment} to derive the zoom values from, if required.
     * @param outTransform A matrix to write the transformations to or <code>null</code> if a new matrix should be created.
     * @return The {@link Matrix} instance (either outTransform if specified or the new matrix)
     * with the transformations (translation, scaling) set.
     */
    @NonNull
    public static Matrix createZoomCompensatedMatrix(@NonNull final PdfFragment pdfFragment, @Nullable Matrix outTransform) {
        // Reuses the caller's matrix when one is given, so repeated calls need not allocate; the
        // matrix contents are overwritten.
        if (outTransform == null) {
            outTransform = new Matrix();
        }

        final int pageIndex = pdfFragment.getPageIndex();
        final float zoomScale = pdfFragment.getZoomScale(pageIndex);

        // A zoom scale of 0 would make this infinite; at zoom 2 everything is scaled by 0.5.
        final float inverseScale = 1.0f / zoomScale;
        // The page transform must be written before the post-scale, since post-scaling applies
        // after whatever the matrix already holds.
        pdfFragment.getPageToViewTransformation(pageIndex, outTransform);
        // Inversely-scale everything to compensate for zoom.
        outTransform.postScale(inverseScale, inverseScale);
        return outTransform;
    }
}
