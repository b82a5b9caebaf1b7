// Stand-in for the PDF SDK's AnnotationEditingToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/** Toolbar of the annotation editing mode. */
public class AnnotationEditingToolbar extends ContextualToolbar<AnnotationEditingController> {

    public AnnotationEditingToolbar(@NonNull Context context) {
        this(context, null);
    }

    public AnnotationEditingToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
