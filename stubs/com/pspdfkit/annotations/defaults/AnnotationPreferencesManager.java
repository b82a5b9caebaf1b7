// Stand-in for the PDF SDK's AnnotationPreferencesManager, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.defaults;

import androidx.annotation.Nullable;

/** Stored annotation preferences. */
public interface AnnotationPreferencesManager {
    /** The name written as creator of new annotations, or null when none was set. */
    @Nullable
    String getAnnotationCreator();
}
