// Stand-in for the PDF SDK's PushButtonFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

/** A widget of a push button. */
public class PushButtonFormElement extends FormElement {
    public PushButtonFormElement(@NonNull PushButtonFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @Nullable private Bitmap bitmap;

    /** Sets the button's icon. */
    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
