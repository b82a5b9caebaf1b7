// Stand-in for the PDF SDK's PolylineAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import java.util.List;
import androidx.core.util.Pair;
import android.graphics.PointF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** An open line through several points. */
public class PolylineAnnotation extends BaseLineAnnotation {
    public PolylineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public PolylineAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYLINE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new PolylineAnnotation(getPageIndex());
    }

    @NonNull
    public List<PointF> getPoints() {
        return readPoints();
    }

    public void setPoints(@NonNull List<PointF> points) {
        writePoints(points);
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return readLineEnds();
    }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        writeLineEnds(start, end);
    }
}
