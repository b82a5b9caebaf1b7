// Stand-in for the PDF SDK's SignatureFormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.NativeFormField;

/** The field of a signature field. */
public class SignatureFormField extends FormField {
    @NonNull private final InternalDocument document;

    public SignatureFormField(@NonNull InternalDocument document, int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        super(documentProviderIndex, nativeFormField);
        this.document = document;
    }
}
