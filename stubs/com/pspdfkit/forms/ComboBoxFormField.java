// Stand-in for the PDF SDK's ComboBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class ComboBoxFormField {
    public ComboBoxFormField(int arg0, NativeFormField arg1) { }
}
