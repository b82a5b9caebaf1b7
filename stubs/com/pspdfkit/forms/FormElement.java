// Stand-in for the PDF SDK's FormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class FormElement {
    public boolean isReadOnly() { return false; }
    public WidgetAnnotation getAnnotation() { return null; }
    public void setPreviousElement(FormElement arg0) { }
    public void setNextElement(FormElement arg0) { }
}
