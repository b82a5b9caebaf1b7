/*
 * Resolves annotation and form colors and excluded annotation types by combining feature checks
 * from Analytics with two static theme configurations. The configurations are held in public
 * static fields that must be assigned before either getter runs, because each getter throws rather
 * than returning null. The color methods return 0 when the relevant feature or form editing is
 * unavailable, and read the theme configuration only otherwise.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitException;

import java.util.ArrayList;
import java.util.EnumSet;

public final class AnnotationConfigUtils {

    @Nullable public static AnnotationThemeConfiguration annotationThemeConfiguration;
    @Nullable public static FormSelectionThemeConfiguration formSelectionThemeConfiguration;

    @NonNull
    public static AnnotationThemeConfiguration getAnnotationThemeConfiguration() {
        if (annotationThemeConfiguration == null) {
            throw new PSPDFKitException("Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getAnnotationThemeConfiguration()");
        }
        return annotationThemeConfiguration;
    }

    @NonNull
    public static FormSelectionThemeConfiguration getFormSelectionThemeConfiguration() {
        if (formSelectionThemeConfiguration == null) {
            throw new PSPDFKitException("Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getFormSelectionThemeConfiguration()");
        }
        return formSelectionThemeConfiguration;
    }

    @ColorInt
    @Nullable
    public static Integer getFormHighlightColor() {
        final Analytics analytics = Analytics.getInstance();
        if (!analytics.hasFormsFeature()) {
            return 0;
        }
        final int highlightColor = getFormSelectionThemeConfiguration().highlightColor;
        if (highlightColor == 0) {
            return null;
        } else {
            return highlightColor;
        }
    }

    @NonNull
    public static EnumSet<AnnotationType> getExcludedAnnotationTypes(@NonNull PdfConfiguration actualConfiguration) {
        final ArrayList<AnnotationType> excludedTypes = actualConfiguration.getExcludedAnnotationTypes();
        if (!Analytics.getInstance().hasRedactionFeature()) {
            excludedTypes.add(AnnotationType.REDACT);
        }

        // EnumSet.copyOf throws on an empty collection, so the empty case needs noneOf instead.
        if (excludedTypes.isEmpty()) {
            return EnumSet.noneOf(AnnotationType.class);
        } else {
            return EnumSet.copyOf(excludedTypes);
        }
    }

    @ColorInt
    public static int getFormSelectionColor(@NonNull PdfConfiguration actualConfiguration, @Nullable PdfDocument document) {
        // Gated on form editing being enabled for this configuration and document; otherwise
        // returns 0.
        if (!Analytics.getInstance().isFormEditingEnabled(actualConfiguration, document)) {
            return 0;
        }
        return getFormSelectionThemeConfiguration().selectionColor;
    }

    @ColorInt
    public static int getAnnotationThemeColor(@NonNull PdfConfiguration actualConfiguration, @Nullable PdfDocument document) {
        // Uses the same form-editing check as the selection color, so the annotation theme color
        // is also 0 whenever form editing is off.
        if (!Analytics.getInstance().isFormEditingEnabled(actualConfiguration, document)) {
            return 0;
        }
        return getAnnotationThemeConfiguration().themeColor;
    }
}
