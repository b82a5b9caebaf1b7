// Stand-in for the PDF SDK's NativeSignatureInputMethod, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** How a signature was drawn. */
public enum NativeSignatureInputMethod {
    FINGER,
    APPLEPENCIL,
    THIRDPARTYSTYLUS,
    MOUSE
}
