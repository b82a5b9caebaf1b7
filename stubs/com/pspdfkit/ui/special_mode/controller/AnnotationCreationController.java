// Stand-in for the PDF SDK's AnnotationCreationController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.ColorInt;

/** Controls the annotation creation mode: the settings new annotations are created with. */
public interface AnnotationCreationController {

    @ColorInt
    int getColor();

    @ColorInt
    int getFillColor();

    float getAlpha();

    float getTextSize();
}
