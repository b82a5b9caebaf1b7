// Stand-in for the PDF SDK's NativeImageScaleMode, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** How an image fills an annotation. */
public enum NativeImageScaleMode {
    SCALE_TO_FILL
}
