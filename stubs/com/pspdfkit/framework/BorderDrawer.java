// Stand-in for the PDF SDK's BorderDrawer, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

/** A closed outline through its points (polygons, free text borders), filled when a fill is given. */
public class BorderDrawer extends PointShape {
    @NonNull private final Path path = new Path();

    public BorderDrawer(int color, int fillColor, float thickness, float alpha, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        super(color, fillColor, thickness, alpha, borderStyle, dashArray);
    }

    public void setPoints(@NonNull List<PointF> newPoints) {
        points.clear();
        for (PointF p : newPoints) {
            points.add(new PointF(p.x, p.y));
        }
    }

    /** Builds the closed path of the points. */
    public void preparePath() {
        path.reset();
        if (points.isEmpty()) {
            return;
        }
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaledShapeSize) {
        preparePath();
        canvas.save();
        canvas.scale(scaledShapeSize, scaledShapeSize);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();
    }
}
