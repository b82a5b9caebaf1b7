// Stand-in for the PDF SDK's RadioButtonFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A widget of a radio button group. */
public class RadioButtonFormElement extends FormElement {
    public RadioButtonFormElement(@NonNull RadioButtonFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
