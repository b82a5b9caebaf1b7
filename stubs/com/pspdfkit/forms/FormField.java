// Stand-in for the PDF SDK's FormField, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeFormField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A form field of a document, with the form elements (widgets) that show it. */
public class FormField {
    public final int documentProviderIndex;
    @NonNull private final Internal internal;
    @NonNull private List<FormElement> formElements = Collections.emptyList();

    public FormField(int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        this.documentProviderIndex = documentProviderIndex;
        this.internal = new Internal(nativeFormField);
    }

    @NonNull
    public FormType getType() {
        return NativeConverters.nativeFormTypeToFormType(internal.nativeFormField.getType());
    }

    @NonNull
    public String getFullyQualifiedName() {
        return internal.nativeFormField.getFullyQualifiedName();
    }

    @NonNull
    public List<Integer> getWidgetAnnotationIds() {
        return internal.nativeFormField.getWidgetAnnotationIds();
    }

    @NonNull
    public Internal getInternal() {
        return internal;
    }

    public void setFormElements(@NonNull List<FormElement> formElements) {
        this.formElements = Collections.unmodifiableList(new ArrayList<>(formElements));
    }

    /** The SDK side of a form field: its core object. */
    public static final class Internal {
        @NonNull final NativeFormField nativeFormField;

        Internal(@NonNull NativeFormField nativeFormField) {
            this.nativeFormField = nativeFormField;
        }

        @NonNull
        public NativeFormField getNativeFormField() {
            return nativeFormField;
        }
    }
}
