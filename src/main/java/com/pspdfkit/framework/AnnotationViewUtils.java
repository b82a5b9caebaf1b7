/*
 * Static helpers for annotation views. One group builds the page layout params that place a view
 * on its page rectangle, and the other configures Paint blending for an annotation BlendMode.
 * createLayoutParams reuses the view's existing PageLayoutParams when present. It takes the union
 * of bounding boxes for a MultiAnnotationView, or the single annotation's box otherwise, and marks
 * no-zoom annotations as fixed size. applyLayoutParams writes the result back to the view.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class AnnotationViewUtils {
    /**
     * Only these types may be drawn at fixed size; the NOZOOM flag on any other type is ignored.
     */
    private static final EnumSet<AnnotationType> NO_ZOOM_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.STAMP);

    public static void applyLayoutParams(@NonNull AnnotationView annotationView) {
        annotationView.getView().setLayoutParams(createLayoutParams(annotationView));
    }

    @NonNull
    public static PageGroupLayout.PageLayoutParams createLayoutParams(@NonNull AnnotationView annotationView) {
        PageGroupLayout.PageLayoutParams layoutParams;
        // Reusing the current params object means its fields are edited in place, so any value not
        // overwritten below, such as fixedSize, is kept.
        if (annotationView.getView().getLayoutParams() instanceof PageGroupLayout.PageLayoutParams) {
            layoutParams = (PageGroupLayout.PageLayoutParams) annotationView.getView().getLayoutParams();
        } else {
            layoutParams = new PageGroupLayout.PageLayoutParams();
        }
        RectF rect = null;
        // A multi-annotation view never sets fixedSize, so it keeps whatever the reused params
        // held, or the default on new params.
        if (annotationView instanceof MultiAnnotationView) {
            rect = boundingBoxOf(((MultiAnnotationView) annotationView).getAnnotations());
        } else {
            Annotation annotation = annotationView.getAnnotation();
            if (annotation != null) {
                rect = annotation.getBoundingBox();
                layoutParams.fixedSize = isNoZoomAnnotation(annotation);
            }
        }
        // With a null annotation, pageRect keeps its previous value.
        if (rect != null) {
            layoutParams.pageRect.set(rect);
        }
        return layoutParams;
    }

    @NonNull
    private static RectF boundingBoxOf(@NonNull List<? extends Annotation> annotations) {
        // An empty list yields an all-zero rect instead of calling the union.
        if (annotations.isEmpty()) {
            return new RectF();
        }
        ArrayList<RectF> rects = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            rects.add(annotation.getBoundingBox());
        }
        return MathUtils.union(rects);
    }

    private static boolean isNoZoomAnnotation(@NonNull Annotation annotation) {
        // Both conditions are needed: a NOTE with NOZOOM is fixed size, a SQUARE with NOZOOM is
        // not.
        return annotation.hasFlag(AnnotationFlags.NOZOOM) && NO_ZOOM_TYPES.contains(annotation.getType());
    }

    @NonNull
    public static Paint applyBlendMode(@Nullable Paint paint, @NonNull BlendMode blendMode) {
        // A passed-in Paint is reset first, so any earlier color, style or xfermode is cleared
        // before the new mode is set.
        if (paint == null) {
            paint = new Paint();
        } else {
            paint.reset();
        }
        // NORMAL leaves the paint without an xfermode; any other mode not listed below keeps the
        // SRC default.
        if (blendMode != BlendMode.NORMAL) {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC;
            switch (blendMode) {
                case MULTIPLY:
                    mode = PorterDuff.Mode.MULTIPLY;
                    break;
                case SCREEN:
                    mode = PorterDuff.Mode.SCREEN;
                    break;
                case OVERLAY:
                    mode = PorterDuff.Mode.OVERLAY;
                    break;
                case DARKEN:
                    mode = PorterDuff.Mode.DARKEN;
                    break;
                case LIGHTEN:
                    mode = PorterDuff.Mode.LIGHTEN;
                    break;
            }
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        return paint;
    }

    public static BlendMode invertBlendMode(BlendMode blendMode) {
        // Swaps MULTIPLY and SCREEN and returns every other mode unchanged, so applying it twice
        // gives back the input.
        return blendMode == BlendMode.MULTIPLY ? BlendMode.SCREEN : blendMode == BlendMode.SCREEN ? BlendMode.MULTIPLY : blendMode;
    }

    @ColorInt
    public static int getBlendModeBackgroundColor(@NonNull BlendMode blendMode) {
        // Returns the neutral backdrop for the mode: opaque white (-1, 0xFFFFFFFF) for MULTIPLY
        // and opaque black (0xFF000000) for SCREEN, since multiplying by white or screening over
        // black leaves colors unchanged; otherwise it returns transparent 0.
        switch (blendMode) {
            case MULTIPLY:
                return -1;
            case SCREEN:
                return -16777216;
            default:
                return 0;
        }
    }
}
