/*
 * Exposes a default outline color and the outline color choices a provider offers.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public interface AnnotationDefaultsOutlineColorProvider extends AnnotationDefaultsProvider {

    @ColorInt
    int getDefaultOutlineColor();

    @NonNull
    int[] getAvailableOutlineColors();
}
