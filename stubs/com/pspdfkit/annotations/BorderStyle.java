// Stand-in for the PDF SDK's BorderStyle, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** Border styles of annotations. */
public enum BorderStyle {
    /**
     * The SDK's enum has more styles than these three.
     */
    NONE,
    SOLID,
    DASHED
}
