// Stand-in for the PDF SDK's NativeMediaWindowType, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native media window types; same order as MediaWindowType (mapped by ordinal). */
public enum NativeMediaWindowType {
    USE_ANNOTATION_RECTANGLE,
    FLOATING,
    FULLSCREEN,
    HIDDEN
}
