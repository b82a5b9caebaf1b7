// Stand-in for the PDF SDK's RectUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Rect, path and colour helpers. */
public final class RectUtils {
    private RectUtils() {
    }

    @NonNull
    public static List<RectF> copyRects(@NonNull List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        for (RectF rect : rects) {
            copy.add(new RectF(rect));
        }
        return copy;
    }

    @NonNull
    public static PointF centerOf(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    @NonNull
    public static PointF getCenter(@NonNull RectF rect) {
        return centerOf(rect);
    }

    /** A PDF rect centred on the point (top above bottom). */
    @NonNull
    public static RectF createRect(float centerX, float centerY, float width, float height) {
        return new RectF(centerX - width / 2f, centerY + height / 2f, centerX + width / 2f, centerY - height / 2f);
    }

    /** Moves rect so that it lies inside bounds, as far as it fits. */
    public static void clampInto(@NonNull RectF rect, @NonNull RectF bounds) {
        float dx = 0f;
        float dy = 0f;
        if (rect.left < bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.top < bounds.top) {
            dy = bounds.top - rect.top;
        } else if (rect.bottom > bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        rect.offset(dx, dy);
    }

    public static void constrainRect(@NonNull RectF rect, @NonNull RectF bounds) {
        clampInto(rect, bounds);
    }

    /** Moves a PDF rect (top above bottom) inside PDF bounds. */
    public static void constrainTo(@NonNull RectF rect, @NonNull RectF bounds) {
        fitInside(rect, bounds);
    }

    /** Moves a PDF rect (top above bottom) inside PDF bounds (top above bottom). */
    public static void fitInside(@NonNull RectF rect, @NonNull RectF bounds) {
        float boundsTop = Math.max(bounds.top, bounds.bottom);
        float boundsBottom = Math.min(bounds.top, bounds.bottom);
        float dx = 0f;
        float dy = 0f;
        if (rect.left < bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.top > boundsTop) {
            dy = boundsTop - rect.top;
        } else if (rect.bottom < boundsBottom) {
            dy = boundsBottom - rect.bottom;
        }
        rect.offset(dx, dy);
    }

    public static void transformPath(@NonNull Path source, @NonNull Path target, @NonNull Matrix matrix) {
        source.transform(matrix, target);
    }

    /** The page background colour, made translucent and/or inverted. */
    @ColorInt
    public static int adjustColor(@ColorInt int color, boolean translucent, boolean invert) {
        int result = invert ? Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)) : color;
        if (translucent) {
            result = Color.argb(Color.alpha(result) / 2, Color.red(result), Color.green(result), Color.blue(result));
        }
        return result;
    }
}
