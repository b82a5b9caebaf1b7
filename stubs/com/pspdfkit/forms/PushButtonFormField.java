// Stand-in for the PDF SDK's PushButtonFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class PushButtonFormField {
    public PushButtonFormField(int arg0, NativeFormField arg1) { }
}
