package com.pspdfkit.framework;

import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.framework.jni.NativeFormRenderingConfig;

/**
 * Converts an AnnotationRenderConfiguration into the native rendering config by copying its form
 * colors, grayscale, invert and redaction flags.
 */
public final class AnnotationRenderConfigConverter {

    static NativeAnnotationRenderingConfig toNativeRenderingConfig(AnnotationRenderConfiguration configuration) {
        NativeFormRenderingConfig formConfig = new NativeFormRenderingConfig(configuration.formHighlightColor,
                configuration.formRequiredFieldBorderColor, configuration.formItemHighlightColor);
        // The four literal booleans are passed unchanged whatever the configuration holds.
        return new NativeAnnotationRenderingConfig(formConfig, configuration.toGrayscale, configuration.invertColors, false,
                true, true, false, configuration.drawRedactAsRedacted);
    }
}
