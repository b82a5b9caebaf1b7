// Stand-in for the PDF SDK's RadioButtonFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class RadioButtonFormField {
    public RadioButtonFormField(int arg0, NativeFormField arg1) { }
}
