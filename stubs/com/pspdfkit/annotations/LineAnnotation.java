// Stand-in for the PDF SDK's LineAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import java.util.List;
import java.util.Arrays;
import androidx.core.util.Pair;
import android.graphics.PointF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A straight line. */
public class LineAnnotation extends BaseLineAnnotation {
    public LineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public LineAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new LineAnnotation(getPageIndex());
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() {
        List<PointF> points = readPoints();
        PointF start = points.size() > 0 ? points.get(0) : new PointF();
        PointF end = points.size() > 1 ? points.get(1) : new PointF();
        return new Pair<>(start, end);
    }

    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        writePoints(Arrays.asList(start, end));
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return readLineEnds();
    }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        writeLineEnds(start, end);
    }
}
