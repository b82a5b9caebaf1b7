// Stand-in for the PDF SDK's ComboBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a combo box. */
public class ComboBoxFormField extends FormField {
    public ComboBoxFormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
    }
}
