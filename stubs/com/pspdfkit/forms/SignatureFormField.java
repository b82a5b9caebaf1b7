// Stand-in for the PDF SDK's SignatureFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.NativeFormField;

public class SignatureFormField {
    public SignatureFormField(InternalDocument arg0, int arg1, NativeFormField arg2) { }
}
