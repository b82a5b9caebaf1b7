// Stand-in for the PDF SDK's RadioButtonFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a radio button group. */
public class RadioButtonFormField extends FormField {
    public RadioButtonFormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
    }
}
