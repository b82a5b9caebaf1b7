// Stand-in for the PDF SDK's CheckBoxFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A widget of a check box. */
public class CheckBoxFormElement extends FormElement {
    public CheckBoxFormElement(@NonNull CheckBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
