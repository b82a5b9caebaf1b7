// Stand-in for the PDF SDK's ListBoxFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A widget of a list box. */
public class ListBoxFormElement extends FormElement {
    public ListBoxFormElement(@NonNull ListBoxFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }
}
