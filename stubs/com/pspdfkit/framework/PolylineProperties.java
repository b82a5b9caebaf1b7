// Stand-in for the PDF SDK's PolylineProperties, which is not served: only the members the tree calls.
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

/** An open line through its points, with line ends. */
public class PolylineProperties extends PointShape {
    @NonNull private final Pair<LineEndType, LineEndType> lineEnds;

    public PolylineProperties(int color, int fillColor, float thickness, float alpha, @NonNull BorderStyle borderStyle,
                              @Nullable List<Integer> dashArray, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, thickness, alpha, borderStyle, dashArray);
        this.lineEnds = lineEnds != null ? lineEnds : new Pair<>(LineEndType.NONE, LineEndType.NONE);
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaledShapeSize) {
        Path path = new Path();
        PointF first = points.get(0);
        path.moveTo(first.x * scaledShapeSize, first.y * scaledShapeSize);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            path.lineTo(p.x * scaledShapeSize, p.y * scaledShapeSize);
        }
        canvas.drawPath(path, strokePaint);
        LineProperties.drawEnd(canvas, lineEnds.first, points.get(1), first, borderWidth, scaledShapeSize, strokePaint, fillPaint);
        LineProperties.drawEnd(canvas, lineEnds.second, points.get(points.size() - 2), points.get(points.size() - 1), borderWidth, scaledShapeSize, strokePaint, fillPaint);
    }
}
