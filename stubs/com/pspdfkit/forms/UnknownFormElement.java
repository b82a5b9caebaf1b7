// Stand-in for the PDF SDK's UnknownFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class UnknownFormElement {
    public UnknownFormElement(FormField arg0, WidgetAnnotation arg1) { }
}
