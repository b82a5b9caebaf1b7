// Stand-in for the PDF SDK's ComboBoxFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A widget of a combo box. */
public class ComboBoxFormElement extends FormElement {
    public ComboBoxFormElement(@NonNull ComboBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
