// Stand-in for the PDF SDK's CheckBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class CheckBoxFormField {
    public CheckBoxFormField(int arg0, NativeFormField arg1) { }
}
