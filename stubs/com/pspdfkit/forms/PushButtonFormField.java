// Stand-in for the PDF SDK's PushButtonFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a push button. */
public class PushButtonFormField extends FormField {
    public PushButtonFormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
    }
}
