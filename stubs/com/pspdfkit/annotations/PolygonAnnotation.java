// Stand-in for the PDF SDK's PolygonAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import java.util.List;
import android.graphics.PointF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A closed polygon. */
public class PolygonAnnotation extends BaseLineAnnotation {
    public PolygonAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public PolygonAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYGON;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new PolygonAnnotation(getPageIndex());
    }

    @NonNull
    public List<PointF> getPoints() {
        return readPoints();
    }

    public void setPoints(@NonNull List<PointF> points) {
        writePoints(points);
    }
}
