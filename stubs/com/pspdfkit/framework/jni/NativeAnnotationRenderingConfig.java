// Stand-in for the PDF SDK's NativeAnnotationRenderingConfig, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** How single annotations are rendered. */
public final class NativeAnnotationRenderingConfig {
    @NonNull final NativeFormRenderingConfig mFormRenderingConfig;
    final boolean mToGrayscale;
    final boolean mInvertColors;
    final boolean mFlag3;
    final boolean mFlag4;
    final boolean mFlag5;
    final boolean mFlag6;
    final boolean mDrawRedactAsRedacted;

    public NativeAnnotationRenderingConfig(@NonNull NativeFormRenderingConfig formRenderingConfig, boolean toGrayscale, boolean invertColors,
                                           boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean drawRedactAsRedacted) {
        this.mFormRenderingConfig = formRenderingConfig;
        this.mToGrayscale = toGrayscale;
        this.mInvertColors = invertColors;
        this.mFlag3 = flag3;
        this.mFlag4 = flag4;
        this.mFlag5 = flag5;
        this.mFlag6 = flag6;
        this.mDrawRedactAsRedacted = drawRedactAsRedacted;
    }
}
