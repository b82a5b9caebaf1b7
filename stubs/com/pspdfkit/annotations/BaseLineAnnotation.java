// Stand-in for the PDF SDK's BaseLineAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import java.util.List;
import java.util.ArrayList;
import androidx.core.util.Pair;
import android.graphics.PointF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** Line, polygon and polyline annotations. */
public abstract class BaseLineAnnotation extends Annotation {
    protected BaseLineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    protected BaseLineAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    public float getLineWidth() {
        return properties.getFloatOrDefault(KEY_LINE_WIDTH, 1f);
    }

    public void setLineWidth(float lineWidth) {
        properties.setValue(KEY_LINE_WIDTH, lineWidth);
    }

    static final int KEY_POINT_LINES = 100;
    static final int KEY_LINE_ENDS = 102;
    static final int KEY_POINTS = 103;

    @NonNull
    @SuppressWarnings("unchecked")
    List<PointF> readPoints() {
        List<PointF> points = properties.getValue(KEY_POINTS, List.class);
        if (points == null) {
            List<List<PointF>> lines = properties.getValue(KEY_POINT_LINES, List.class);
            points = lines == null || lines.isEmpty() ? null : lines.get(0);
        }
        return points == null ? new ArrayList<PointF>() : new ArrayList<>(points);
    }

    void writePoints(@NonNull List<PointF> points) {
        properties.setValue(KEY_POINTS, new ArrayList<>(points));
    }

    @NonNull
    @SuppressWarnings("unchecked")
    Pair<LineEndType, LineEndType> readLineEnds() {
        List<LineEndType> ends = properties.getValue(KEY_LINE_ENDS, List.class);
        LineEndType start = ends != null && ends.size() > 0 ? ends.get(0) : LineEndType.NONE;
        LineEndType end = ends != null && ends.size() > 1 ? ends.get(1) : LineEndType.NONE;
        return new Pair<>(start, end);
    }

    void writeLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        List<LineEndType> ends = new ArrayList<>();
        ends.add(start);
        ends.add(end);
        properties.setValue(KEY_LINE_ENDS, ends);
    }
}
