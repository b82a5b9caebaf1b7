// Stand-in for the PDF SDK's BaseRenderOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class BaseRenderOptions {
    public Object renderedAnnotationTypes;
    public Object pageIndex;
    public Object document;
    public Object backgroundColor;
    public Object invertColors;
    public Object grayscale;
    public Object redactionPreview;
    public Object clipRegion;
    public Object formHighlightColor;
    public Object formRequiredFieldColor;
    public Object formSignHereOverlay;
}
