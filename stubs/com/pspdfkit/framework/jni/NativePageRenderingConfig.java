// Stand-in for the PDF SDK's NativePageRenderingConfig, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/** How a page is rendered: colours, annotation types, flags and clip region. */
public final class NativePageRenderingConfig {
    final int mBackgroundColor;
    @NonNull final NativeFormRenderingConfig mFormRenderingConfig;
    final boolean mRenderForms;
    final boolean mInvertColors;
    @NonNull final ArrayList<NativeAnnotationType> mRenderedAnnotationTypes;
    final boolean mRenderAnnotations;
    final boolean mToGrayscale;
    final boolean mRedactionPreview;
    final boolean mFlag8;
    final boolean mFlag9;
    final byte mRenderFlags;
    final boolean mFlag11;
    final boolean mTransparent;
    final boolean mFlag13;
    @Nullable final RectF mClipRegion;

    public NativePageRenderingConfig(int backgroundColor, @NonNull NativeFormRenderingConfig formRenderingConfig, boolean renderForms,
                                     boolean invertColors, @NonNull ArrayList<NativeAnnotationType> renderedAnnotationTypes,
                                     boolean renderAnnotations, boolean toGrayscale, boolean redactionPreview, boolean flag8, boolean flag9,
                                     byte renderFlags, boolean flag11, boolean transparent, boolean flag13, @Nullable RectF clipRegion) {
        this.mBackgroundColor = backgroundColor;
        this.mFormRenderingConfig = formRenderingConfig;
        this.mRenderForms = renderForms;
        this.mInvertColors = invertColors;
        this.mRenderedAnnotationTypes = renderedAnnotationTypes;
        this.mRenderAnnotations = renderAnnotations;
        this.mToGrayscale = toGrayscale;
        this.mRedactionPreview = redactionPreview;
        this.mFlag8 = flag8;
        this.mFlag9 = flag9;
        this.mRenderFlags = renderFlags;
        this.mFlag11 = flag11;
        this.mTransparent = transparent;
        this.mFlag13 = flag13;
        this.mClipRegion = clipRegion;
    }
}
