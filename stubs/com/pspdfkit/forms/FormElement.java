// Stand-in for the PDF SDK's FormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

/** One widget of a form field on a page, linked to the previous and next element in tab order. */
public abstract class FormElement {
    @NonNull private final FormField formField;
    @NonNull private final WidgetAnnotation annotation;
    @Nullable private FormElement previousElement;
    @Nullable private FormElement nextElement;

    protected FormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        this.formField = formField;
        this.annotation = annotation;
    }

    @NonNull
    public WidgetAnnotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public FormType getType() {
        return formField.getType();
    }

    /** Whether the element may not be filled; read-only flags are read by the core, which is not there. */
    public boolean isReadOnly() {
        return false;
    }

    public void setPreviousElement(@Nullable FormElement previousElement) {
        this.previousElement = previousElement;
    }

    public void setNextElement(@Nullable FormElement nextElement) {
        this.nextElement = nextElement;
    }
}
