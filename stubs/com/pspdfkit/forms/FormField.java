// Stand-in for the PDF SDK's FormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;
import java.util.List;

public class FormField {
    public FormField(int arg0, NativeFormField arg1) { }
    public Object getType() { return null; }
    public Object getFullyQualifiedName() { return null; }
    public boolean documentProviderIndex;
    public Object getWidgetAnnotationIds() { return null; }
    public Object getInternal() { return null; }
    public void setFormElements(List<FormElement> arg0) { }
}
