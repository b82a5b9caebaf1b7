package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;

/**
 * Provides utilities for getting the geometry of line ends - the arrow heads or other dressings
 * that are drawn on the ends of lines.
 */
public final class LineEndGeometry {
    /**
     * Calculate the bounds of the given line end (if any).
     *
     * If the line end path is empty, an empty {@link RectF} will be returned.
     *
     * @param startPoint The point of the line at which the line end is drawn.
     * @param endPoint The other point of the line, giving its direction.
     * @param lineEndType The type of line end to get the bounds for.
     * @param lineWidth The width of the line.
     */
    @NonNull
    public static RectF getLineEndBounds(@NonNull PointF startPoint, @NonNull PointF endPoint, @NonNull LineEndType lineEndType, float lineWidth) {
        // Get the angle between the following vectors: {x: 1, y: 0} and {x: endPoint.x  - startPoint.x, y: startPoint.y - endPoint.y}.
        final double angle = Math.atan2(startPoint.y - endPoint.y, endPoint.x - startPoint.x);

        // Get the transform matrix which will transform the line end path so that it intersects with the line.
        final Matrix matrix = new Matrix();
        // Matrix.setRotate takes degrees, so the value here, in radians, is converted; the rotation
        // applied is PI minus the angle.
        matrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        matrix.postTranslate(startPoint.x, startPoint.y);

        // Calculate the bounds of the path.
        final RectF bounds = new RectF();
        // The metrics come from the two points, so the path's size depends on the line's length as
        // well as its width. Null is passed for the last two arguments.
        final Path path = LineEndPaths.createLineEndPath(lineEndType, lineWidth, LineEndPaths.computeLineEndMetrics(startPoint, endPoint, lineWidth), null, null);
        // Only a non-empty path is measured. For a line end with no shape the bounds stay all zero
        // and are returned as they are.
        if (!path.isEmpty()) {
            // Transform the path into the location of the line end.
            path.transform(matrix);
            path.computeBounds(bounds, true);

            // Grow the bounds by half the diagonal of a square whose side is the line width.
            final float squareSide = (float) (lineWidth * Math.sqrt(2));
            // A negative inset grows the rectangle. With a line width of 2, the square side is
            // about 2.83, so each edge moves out by about 1.41 to cover the stroke at any angle.
            final float inset = -squareSide / 2;
            bounds.inset(inset, inset);
        }
        return bounds;
    }

    /**
     * Returns the size that needs to be accounted for when drawing the line end symbols.
     *
     * @param annotationType The annotation type of the line for which the size should be determined.
     * @param lineWidth The width of the line.
     */
    public static float getLineEndSize(@NonNull AnnotationType annotationType, float lineWidth) {
        switch (annotationType) {
            case LINE:
                // This is the diagonal of a square whose side is the line width. A width of 3
                // gives about 4.24.
                return (float) (Math.sqrt(2) * lineWidth);
            case POLYLINE:
            case POLYGON:
                // Polyline and polygon ends reserve at least five line widths. For a width of 2
                // this is max(2.83, 10), so 10.
                return Math.max((float) Math.sqrt(2) * lineWidth, 10 * lineWidth / 2);
            default:
                return lineWidth;
        }
    }
}
