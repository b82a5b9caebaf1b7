// Stand-in for the PDF SDK's LineProperties, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/** A straight line with line ends, drawn between its first two points. */
public class LineProperties extends PointShape {
    public float lineWidth;
    @NonNull private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public LineProperties() {
        this(0, 0, 1f, 1f, BorderStyle.SOLID, null, null);
    }

    public LineProperties(int color, int fillColor, float thickness, float alpha, @NonNull BorderStyle borderStyle,
                          @Nullable List<Integer> dashArray, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, thickness, alpha, borderStyle, dashArray);
        this.lineWidth = thickness;
        if (lineEnds != null) {
            this.lineEnds = lineEnds;
        }
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    /** Makes the line run from (x1, y1) to (x2, y2). */
    public void setLine(float x1, float y1, float x2, float y2) {
        points.clear();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaledShapeSize) {
        PointF start = points.get(0);
        PointF end = points.get(points.size() - 1);
        canvas.drawLine(start.x * scaledShapeSize, start.y * scaledShapeSize, end.x * scaledShapeSize, end.y * scaledShapeSize, strokePaint);
        float width = Math.max(lineWidth, borderWidth);
        drawEnd(canvas, lineEnds.first, points.get(1), start, width, scaledShapeSize, strokePaint, fillPaint);
        drawEnd(canvas, lineEnds.second, points.get(points.size() - 2), end, width, scaledShapeSize, strokePaint, fillPaint);
    }

    static void drawEnd(@NonNull Canvas canvas, @Nullable LineEndType type, @NonNull PointF from, @NonNull PointF to, float width,
                        float scale, @NonNull Paint strokePaint, @Nullable Paint fillPaint) {
        if (type == null || type == LineEndType.NONE) {
            return;
        }
        PointF a = new PointF(from.x * scale, from.y * scale);
        PointF b = new PointF(to.x * scale, to.y * scale);
        Path path = LineEndPaths.createLineEndPath(type, width * scale, LineEndPaths.computeLineEndMetrics(a, b, width * scale), null, null);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
    }
}
