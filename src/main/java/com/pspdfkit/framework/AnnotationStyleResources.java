/*
 * Holds a style resource id paired with a drawable resource id.
 */
package com.pspdfkit.framework;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

public final class AnnotationStyleResources {
    @StyleRes public int styleResId;
    @DrawableRes public int drawableResId;
}
