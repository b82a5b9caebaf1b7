// Stand-in for the PDF SDK's ShapeAnnotationOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

/** A square or circle spanned by its first and last point. */
public class ShapeAnnotationOptions extends PointShape {
    /** The shape drawn. */
    public enum ShapeType {
        SQUARE,
        CIRCLE
    }

    @NonNull private final ShapeType shapeType;

    public ShapeAnnotationOptions(int color, int fillColor, float thickness, float alpha, @NonNull BorderStyle borderStyle,
                                  @Nullable List<Integer> dashArray, @NonNull ShapeType shapeType) {
        super(color, fillColor, thickness, alpha, borderStyle, dashArray);
        this.shapeType = shapeType;
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaledShapeSize) {
        PointF a = points.get(0);
        PointF b = points.get(points.size() - 1);
        RectF rect = new RectF(Math.min(a.x, b.x) * scaledShapeSize, Math.min(a.y, b.y) * scaledShapeSize,
                Math.max(a.x, b.x) * scaledShapeSize, Math.max(a.y, b.y) * scaledShapeSize);
        if (shapeType == ShapeType.CIRCLE) {
            if (fillPaint != null) {
                canvas.drawOval(rect, fillPaint);
            }
            canvas.drawOval(rect, strokePaint);
        } else {
            if (fillPaint != null) {
                canvas.drawRect(rect, fillPaint);
            }
            canvas.drawRect(rect, strokePaint);
        }
    }
}
