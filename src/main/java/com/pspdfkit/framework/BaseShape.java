package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Base of drawable shapes: color, stroke width and alpha shared by every subclass.
 */
public abstract class BaseShape {
    @ColorInt public int color;
    public float borderWidth;
    @SuppressWarnings("CanBeFinal")
    public float alpha;

    /**
     * Integer constants used for the state field; the class only groups them.
     */
    public static final class ShapeState {
        public static final int ACTIVE = 1;
        public static final int FINISHED = 2;
        public static final int CANCELLED = 3;

        @NonNull private static final int[] VALUES = new int[] {ACTIVE, FINISHED, CANCELLED};

        protected ShapeState() {
        }
    }
    @SuppressWarnings("WeakerAccess") @NonNull
    public int state = ShapeState.ACTIVE;

    public BaseShape(int color, float borderWidth, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        this.color = color;
        this.borderWidth = borderWidth;
        this.alpha = alpha;
    }

    /**
     * Applies the given annotation to this shape, finishing it on change.
     */
    public final boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale) {
        // Passing true makes shapes that honour the flag finish once the annotation changes them.
        return applyAnnotation(annotation, matrix, documentToImageScale, true);
    }

    /**
     * Update the shape with a modified annotation. Returns true if it actually changed.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean updateAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale) {
        // Shapes that support updates must override this; the base version always throws.
        throw new IllegalStateException("updateAnnotation is not implemented for this shape.");
    }

    /**
     * Applies the given annotation's properties to this shape. Returns true if the shape changed.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale, boolean resetOnChange) {
        // The base version always throws, so callers may only use it on shapes that override it.
        throw new IllegalStateException("applyAnnotation is not implemented for this shape.");
    }

    /**
     * Called when this shape needs to handle the eraser tool input.
     *
     * @return true if any part of the shape was erased
     */
    @SuppressWarnings("SameReturnValue")
    public boolean eraseAt(float x, float y, float eraserSize) {
        // Only shapes that override this can be erased; the base version always throws.
        throw new IllegalStateException("eraseAt is not implemented for this shape.");
    }

    public abstract void draw(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale);

    public abstract void drawPreview(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale);

    public abstract void addPoint(@NonNull PointF newPoint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale);

    @Nullable
    public Annotation createAnnotation(int pageNumber, @NonNull Matrix imageToDocumentMatrix, float documentToImageScale) {
        // The base never creates an annotation; subclasses that can do so override this.
        return null;
    }

    /**
     * Convenience function to quickly generate a paint with default settings.
     */
    @NonNull
    public static Paint createStrokePaint() {
        Paint result = new Paint();
        result.setAntiAlias(true);
        result.setDither(true);
        result.setStyle(Paint.Style.STROKE);
        return result;
    }

    @NonNull
    public static Paint createFillPaint() {
        Paint result = new Paint();
        result.setAntiAlias(true);
        result.setDither(true);
        result.setStyle(Paint.Style.FILL);
        return result;
    }

    /**
     * Set the line's opacity, line weight and line color.
     */
    protected void setupPaint(@NonNull Paint paint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        paint.setColor(color);
        // Alpha in 0..1 becomes a 0..255 paint alpha, e.g. 0.5 gives 128 after rounding.
        paint.setAlpha(Math.round(alpha * 255));
        // The border width is mapped through the matrix and then divided by the scale, e.g. width
        // 2 mapped to 4 at scale 2 gives a stroke of 2.
        paint.setStrokeWidth(MatrixUtils.scaleLength(borderWidth, inverseImageToViewMatrix) / documentToImageScale);
    }
}
