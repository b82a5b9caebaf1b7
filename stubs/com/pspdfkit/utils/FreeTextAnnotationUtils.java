// Stand-in for the PDF SDK's FreeTextAnnotationUtils, which is not served: only the members the tree calls.
package com.pspdfkit.utils;

/** Free text helpers. */
public final class FreeTextAnnotationUtils {
    private FreeTextAnnotationUtils() {
    }

    /** How a free text box follows its text on one axis. */
    public enum ScaleMode {
        SCALE,
        EXPAND,
        FIXED
    }
}
