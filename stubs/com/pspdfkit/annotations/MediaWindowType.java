// Stand-in for the PDF SDK's MediaWindowType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** Where media of a screen or rich media annotation plays. */
public enum MediaWindowType {
    USE_ANNOTATION_RECTANGLE,
    FLOATING,
    FULLSCREEN,
    HIDDEN
}
