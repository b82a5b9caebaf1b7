// Stand-in for the PDF SDK's ActionSender, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import com.pspdfkit.forms.FormElement;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/** What an action was started from. */
public final class ActionSender {
    @Nullable private final Annotation annotation;

    public ActionSender(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }

    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }

    @Nullable private FormElement formElement;

    public ActionSender(@NonNull FormElement formElement) {
        this.annotation = null;
        this.formElement = formElement;
    }

    @Nullable
    public FormElement getFormElement() {
        return formElement;
    }
}
