package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/**
 * Base class for drawing an {@link Annotation} on a page.
 */
public class AnnotationDrawable {
    @NonNull protected final Annotation annotation;
    @Nullable private final Paint paint;
    @NonNull protected final PageRect pageRect;

    /**
     * The page rect starts from the annotation's bounding box; the screen rect is valid only after
     * applyMatrix has been called.
     */
    public AnnotationDrawable(@NonNull Annotation annotation) {
        this.annotation = annotation;
        this.pageRect = new PageRect(annotation.getBoundingBox());
        paint = null;
    }

    /**
     * Updates the screen rect of the annotation's page rect using the PDF -> Screen coordinates matrix.
     * @param transform The new transform.
     */
    public final void applyMatrix(Matrix transform) {
        pageRect.updateScreenRect(transform);
    }

    public final PageRect getPageRect() {
        return pageRect;
    }

    @NonNull public final Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Subclasses override this to draw; the base class draws nothing.
     */
    public void draw(Context context, Canvas canvas) {
        // Empty.
    }

    /**
     * By default an annotation cannot be selected, resized, rotated or moved; subclasses opt in by
     * overriding these methods.
     */
    public boolean isSelectable() {
        return false;
    }

    public boolean isResizable() {
        return false;
    }

    public boolean isRotatable() {
        return false;
    }

    public boolean isMovable() {
        return false;
    }
}
