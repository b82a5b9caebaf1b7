/*
 * Extends the shape provider with line-end choices for line annotations and replaces the supported
 * property set. The ten end types are built on first request, cached, and returned as a read-only
 * view. The default ends are a fixed Pair of NONE and NONE.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Annotation values provider for inspector of Line annotation type or tool.
 */
public class LineAnnotationDefaultsProvider extends ShapeAnnotationDefaultsProvider implements AnnotationDefaultsLineEndTypeProvider {

    @NonNull
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);
    @Nullable
    private ArrayList<LineEndType> lineEndTypes;

    /**
     * With no type or tool given, the provider is set up for AnnotationTool.LINE.
     */
    public LineAnnotationDefaultsProvider(@NonNull Context context) {
        super(context, AnnotationTool.LINE);
    }

    /**
     * Lets callers reuse these line defaults for another annotation type or tool; both forms go
     * straight to the superclass.
     */
    public LineAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        super(context, annotationType);
    }

    public LineAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        super(context, annotationTool);
    }

    @NonNull
    @Override
    public List<LineEndType> getAvailableLineEndTypes() {
        // Filled only once; later calls see the same ten entries in the same order, from NONE to
        // SLASH.
        if (lineEndTypes == null) {
            lineEndTypes = new ArrayList<>(10);
            lineEndTypes.add(LineEndType.NONE);
            lineEndTypes.add(LineEndType.SQUARE);
            lineEndTypes.add(LineEndType.CIRCLE);
            lineEndTypes.add(LineEndType.DIAMOND);
            lineEndTypes.add(LineEndType.OPEN_ARROW);
            lineEndTypes.add(LineEndType.CLOSED_ARROW);
            lineEndTypes.add(LineEndType.BUTT);
            lineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            lineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            lineEndTypes.add(LineEndType.SLASH);
        }
        // Callers get a read-only wrapper, so the cached list cannot be changed through it.
        return Collections.unmodifiableList(lineEndTypes);
    }

    @NonNull
    @Override
    public Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        return defaultLineEnds;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Fully replaces the inherited set; unlike the free-text provider it adds
        // LINE_ENDS_FILL_COLOR and ANNOTATION_NOTE.
        return EnumSet.of(
            AnnotationProperty.COLOR,
            AnnotationProperty.THICKNESS,
            AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.LINE_ENDS,
            AnnotationProperty.LINE_ENDS_FILL_COLOR,
            AnnotationProperty.ANNOTATION_NOTE,
            AnnotationProperty.ANNOTATION_ALPHA);
    }
}
