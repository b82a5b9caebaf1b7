/*
 * Decides which annotation types and annotations count as supported by combining a fixed set of
 * types with feature flags read through Analytics.getFeatures(). supportedTypes bounds what can
 * ever pass, and forcedTypes (NOTE and FILE) pass without any feature check. The private
 * isSupportedType is the one test shared by the set, list and single-annotation methods. Two
 * methods also consult AnnotationViewManager.isSupportedType, which excludes the types that class
 * handles.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class AnnotationTypeFilter {
    // Always supported, regardless of the enabled editing features.
    public static final EnumSet<AnnotationType> forcedTypes;
    /**
     * Upper bound for isSupportedType: a type missing here is rejected whatever the enabled
     * features are. The static block below fills it.
     */
    public static final EnumSet<AnnotationType> supportedTypes = EnumSet.noneOf(AnnotationType.class);

    static {
        supportedTypes.add(AnnotationType.HIGHLIGHT);
        supportedTypes.add(AnnotationType.STRIKEOUT);
        supportedTypes.add(AnnotationType.UNDERLINE);
        supportedTypes.add(AnnotationType.SQUIGGLY);
        supportedTypes.add(AnnotationType.FREETEXT);
        supportedTypes.add(AnnotationType.NOTE);
        supportedTypes.add(AnnotationType.STAMP);
        supportedTypes.add(AnnotationType.INK);
        supportedTypes.add(AnnotationType.LINE);
        supportedTypes.add(AnnotationType.SQUARE);
        supportedTypes.add(AnnotationType.CIRCLE);
        supportedTypes.add(AnnotationType.POLYGON);
        supportedTypes.add(AnnotationType.POLYLINE);
        supportedTypes.add(AnnotationType.FILE);
        supportedTypes.add(AnnotationType.WIDGET);
        supportedTypes.add(AnnotationType.REDACT);
        // NOTE and FILE are also added to supportedTypes above, which is required because
        // isSupportedType checks supportedTypes before forcedTypes.
        forcedTypes = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE);
    }

    @NonNull
    public static EnumSet<AnnotationType> filterSupportedTypes(@NonNull EnumSet<AnnotationType> enumSet) {
        EnumSet noneOf = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : enumSet) {
            if (isSupportedType(annotationType)) {
                noneOf.add(annotationType);
            }
        }
        // Forced types are added even when the input lacks them, so an empty input still returns
        // {NOTE, FILE}.
        noneOf.addAll(forcedTypes);
        return noneOf;
    }

    @NonNull
    public static EnumSet<AnnotationType> excludeFormTypes(@NonNull EnumSet<AnnotationType> enumSet) {
        EnumSet noneOf = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : enumSet) {
            // Keeps only the types AnnotationViewManager does not handle; no feature flag is
            // checked here.
            if (!AnnotationViewManager.isSupportedType(annotationType)) {
                noneOf.add(annotationType);
            }
        }
        return noneOf;
    }

    public static boolean isEditableAnnotation(@NonNull Annotation annotation) {
        // True only when the type passes isSupportedType and AnnotationViewManager does not report
        // it as supported.
        return (!isSupportedType(annotation.getType()) || AnnotationViewManager.isSupportedType(annotation.getType())) ? false : true;
    }

    @NonNull
    public static List<Annotation> filterSupportedAnnotations(@NonNull List<Annotation> list) {
        // Keeps the input order; the capacity is the input size because at most every element is
        // kept.
        ArrayList arrayList = new ArrayList(list.size());
        for (Annotation annotation : list) {
            if (isSupportedType(annotation.getType())) {
                arrayList.add(annotation);
            }
        }
        return arrayList;
    }

    public static boolean isSupportedAnnotation(@NonNull Annotation annotation) {
        return isSupportedType(annotation.getType());
    }

    private static boolean isSupportedType(@NonNull AnnotationType annotationType) {
        if (!supportedTypes.contains(annotationType)) {
            return false;
        }
        if (forcedTypes.contains(annotationType)) {
            return true;
        }
        // For a supported, non-forced type, WIDGET depends on form editing and every other type on
        // annotation editing; for example, INK with annotation editing off is rejected.
        return annotationType == AnnotationType.WIDGET ? Analytics.getFeatures().isFormEditingEnabled() : Analytics.getFeatures().isAnnotationEditingEnabled();
    }
}
