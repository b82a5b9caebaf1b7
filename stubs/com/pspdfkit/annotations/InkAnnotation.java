// Stand-in for the PDF SDK's InkAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** Free-hand drawing: a list of lines, each a list of points. */
public class InkAnnotation extends Annotation {
    static final int KEY_LINES = 100;

    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public InkAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new InkAnnotation(getPageIndex());
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        List<List<PointF>> lines = properties.getValue(KEY_LINES, List.class);
        List<List<PointF>> copy = new ArrayList<>();
        if (lines != null) {
            for (List<PointF> line : lines) {
                copy.add(new ArrayList<>(line));
            }
        }
        return copy;
    }

    public void setLines(@NonNull List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>();
        for (List<PointF> line : lines) {
            copy.add(new ArrayList<>(line));
        }
        properties.setValue(KEY_LINES, copy);
    }

    public float getLineWidth() {
        return properties.getFloatOrDefault(KEY_LINE_WIDTH, 1f);
    }

    public void setLineWidth(float lineWidth) {
        properties.setValue(KEY_LINE_WIDTH, lineWidth);
    }
}
