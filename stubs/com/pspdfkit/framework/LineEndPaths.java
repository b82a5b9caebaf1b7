// Stand-in for the PDF SDK's LineEndPaths, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.LineEndType;

/** Paths of line end shapes (arrows, circles, ...), drawn at the end point of a line. */
public final class LineEndPaths {
    private LineEndPaths() {
    }

    /** Where a line end sits and which way it points. */
    public static final class LineEndMetrics {
        @NonNull public final PointF endPoint;
        /** Direction of the line towards the end point, in radians. */
        public final float angle;
        /** Size of the shape. */
        public final float size;

        LineEndMetrics(@NonNull PointF endPoint, float angle, float size) {
            this.endPoint = endPoint;
            this.angle = angle;
            this.size = size;
        }
    }

    @NonNull
    public static LineEndMetrics computeLineEndMetrics(@NonNull PointF startPoint, @NonNull PointF endPoint, float lineWidth) {
        float angle = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        return new LineEndMetrics(new PointF(endPoint.x, endPoint.y), angle, Math.max(3f * lineWidth, 6f));
    }

    /**
     * The shape of the line end around the end point. Draws into reuse when given; the matrix,
     * when given, is applied last.
     */
    @NonNull
    public static Path createLineEndPath(@NonNull LineEndType type, float lineWidth, @NonNull LineEndMetrics metrics,
                                         @Nullable Path reuse, @Nullable Matrix transform) {
        Path path = reuse != null ? reuse : new Path();
        path.reset();
        float s = metrics.size;
        float h = s / 2f;
        switch (type) {
            case NONE:
                break;
            case SQUARE:
                path.addRect(-h, -h, h, h, Path.Direction.CW);
                break;
            case CIRCLE:
                path.addCircle(0f, 0f, h, Path.Direction.CW);
                break;
            case DIAMOND:
                path.moveTo(h, 0f);
                path.lineTo(0f, h);
                path.lineTo(-h, 0f);
                path.lineTo(0f, -h);
                path.close();
                break;
            case OPEN_ARROW:
                path.moveTo(-s, -h);
                path.lineTo(0f, 0f);
                path.lineTo(-s, h);
                break;
            case CLOSED_ARROW:
                path.moveTo(-s, -h);
                path.lineTo(0f, 0f);
                path.lineTo(-s, h);
                path.close();
                break;
            case REVERSE_OPEN_ARROW:
                path.moveTo(s, -h);
                path.lineTo(0f, 0f);
                path.lineTo(s, h);
                break;
            case REVERSE_CLOSED_ARROW:
                path.moveTo(s, -h);
                path.lineTo(0f, 0f);
                path.lineTo(s, h);
                path.close();
                break;
            case BUTT:
                path.moveTo(0f, -h);
                path.lineTo(0f, h);
                break;
            case SLASH:
                path.moveTo(-h / 2f, -h);
                path.lineTo(h / 2f, h);
                break;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) Math.toDegrees(metrics.angle));
        matrix.postTranslate(metrics.endPoint.x, metrics.endPoint.y);
        if (transform != null) {
            matrix.postConcat(transform);
        }
        path.transform(matrix);
        return path;
    }
}
