// Stand-in for the PDF SDK's CheckBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a check box. */
public class CheckBoxFormField extends FormField {
    public CheckBoxFormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
    }
}
