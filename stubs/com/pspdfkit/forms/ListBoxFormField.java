// Stand-in for the PDF SDK's ListBoxFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a list box. */
public class ListBoxFormField extends FormField {
    public ListBoxFormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
    }
}
