// Stand-in for the PDF SDK's NativeFormRenderingConfig, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

/** Form colours for rendering. */
public final class NativeFormRenderingConfig {
    public final int mFormHighlightColor;
    public final int mFormRequiredFieldColor;
    @Nullable public final Integer mSignHereOverlay;

    public NativeFormRenderingConfig(int formHighlightColor, int formRequiredFieldColor, @Nullable Integer signHereOverlay) {
        this.mFormHighlightColor = formHighlightColor;
        this.mFormRequiredFieldColor = formRequiredFieldColor;
        this.mSignHereOverlay = signHereOverlay;
    }
}
