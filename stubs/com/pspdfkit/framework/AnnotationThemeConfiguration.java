// Stand-in for the PDF SDK's AnnotationThemeConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class AnnotationThemeConfiguration {
    public Object linkBackgroundColor;
    public Object linkBorderColor;
    public Object linkHighlightBackgroundColor;
    public Object linkHighlightBorderColor;
    public int themeColor;
}
