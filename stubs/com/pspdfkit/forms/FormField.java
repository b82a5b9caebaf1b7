// Stand-in for the PDF SDK's FormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;
import java.util.List;

public class FormField {
    public FormField(int arg0, NativeFormField arg1) { }
    public FormType getType() { return null; }
    public String getFullyQualifiedName() { return null; }
    public int documentProviderIndex;
    public List<Integer> getWidgetAnnotationIds() { return null; }
    public FormField.Internal getInternal() { return null; }
    public void setFormElements(List<FormElement> arg0) { }

    public static class Internal {
        public com.pspdfkit.framework.jni.NativeFormField getNativeFormField() { return null; }
    }
}
