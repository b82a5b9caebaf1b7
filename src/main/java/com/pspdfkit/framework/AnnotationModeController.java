package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Lets callers switch the annotation creation mode on and off without depending on the class that
 * owns the mode.
 */
public interface AnnotationModeController {

    /**
     * Enters annotation creation mode for the given tool.
     *
     * @param annotationTool The tool for which to enter annotation creation mode.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool);

    /**
     * Exits the currently active mode.
     */
    void exitCurrentlyActiveMode();

}
