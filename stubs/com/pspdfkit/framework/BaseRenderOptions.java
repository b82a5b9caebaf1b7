// Stand-in for the PDF SDK's BaseRenderOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/** What and how to render of a page: colours, annotation types, clip region. */
public class BaseRenderOptions {
    @NonNull public final InternalDocument document;
    public final int pageIndex;
    public int backgroundColor = 0xFFFFFFFF;
    public boolean invertColors;
    public boolean grayscale;
    public boolean redactionPreview;
    @Nullable public RectF clipRegion;
    @NonNull public List<AnnotationType> renderedAnnotationTypes = new ArrayList<>();
    public int formHighlightColor;
    public int formRequiredFieldColor;
    @Nullable public Integer formSignHereOverlay;

    public BaseRenderOptions(@NonNull InternalDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }
}
