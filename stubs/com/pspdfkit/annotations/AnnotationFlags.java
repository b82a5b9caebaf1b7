// Stand-in for the PDF SDK's AnnotationFlags, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** PDF annotation flags. */
public enum AnnotationFlags {
    /**
     * The SDK's enum has more flags, such as PRINT and LOCKED.
     */
    HIDDEN,
    NOZOOM,
    NOVIEW,
    READONLY
}
