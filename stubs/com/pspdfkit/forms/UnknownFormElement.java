// Stand-in for the PDF SDK's UnknownFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A form element of a field type without its own class. */
public class UnknownFormElement extends FormElement {
    public UnknownFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
