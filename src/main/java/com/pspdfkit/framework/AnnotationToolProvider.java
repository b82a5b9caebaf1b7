/*
 * Adds to the annotation creation mode contract a getter for its non-null annotation tool.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public interface AnnotationToolProvider extends AnnotationCreationMode {

    @NonNull
    public AnnotationTool getAnnotationTool();
}
