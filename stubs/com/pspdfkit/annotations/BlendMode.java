// Stand-in for the PDF SDK's BlendMode, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** Blend modes of annotations. */
public enum BlendMode {
    /**
     * The SDK's enum has more modes than these six.
     */
    NORMAL,
    MULTIPLY,
    SCREEN,
    OVERLAY,
    DARKEN,
    LIGHTEN
}
