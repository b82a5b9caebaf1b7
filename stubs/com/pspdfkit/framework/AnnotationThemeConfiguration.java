// Stand-in for the PDF SDK's AnnotationThemeConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class AnnotationThemeConfiguration {
    public int linkBackgroundColor;
    public int linkBorderColor;
    public int linkHighlightBackgroundColor;
    public int linkHighlightBorderColor;
    public int themeColor;
}
