// Stand-in for the PDF SDK's AnnotationRenderConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.rendering;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/** Options for rendering single annotations. */
public class AnnotationRenderConfiguration {
    @Nullable @ColorInt public Integer formHighlightColor;
    @Nullable @ColorInt public Integer formItemHighlightColor;
    @Nullable @ColorInt public Integer formRequiredFieldBorderColor;
    public boolean invertColors;
    public boolean toGrayscale;
    public boolean drawRedactAsRedacted;
}
