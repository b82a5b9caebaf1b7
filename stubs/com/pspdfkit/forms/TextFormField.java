// Stand-in for the PDF SDK's TextFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class TextFormField {
    public TextFormField(int arg0, NativeFormField arg1) { }
}
