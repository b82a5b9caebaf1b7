// Stand-in for the PDF SDK's ListBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class ListBoxFormField {
    public ListBoxFormField(int arg0, NativeFormField arg1) { }
}
