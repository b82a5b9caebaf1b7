// Stand-in for the PDF SDK's FormSelectionThemeConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FormSelectionThemeConfiguration {
    public int highlightColor;
    public int selectionColor;
}
