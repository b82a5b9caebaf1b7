// Stand-in for the PDF SDK's BaseRenderOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;

public class BaseRenderOptions {
    public List<com.pspdfkit.annotations.AnnotationType> renderedAnnotationTypes;
    public int pageIndex;
    public InternalDocument document;
    public int backgroundColor;
    public boolean invertColors;
    public boolean grayscale;
    public boolean redactionPreview;
    public android.graphics.RectF clipRegion;
    public int formHighlightColor;
    public int formRequiredFieldColor;
    public boolean formSignHereOverlay;
}
