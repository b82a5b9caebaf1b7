// Stand-in for the PDF SDK's NativeBlendMode, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native blend modes; same order as BlendMode (mapped by ordinal). */
public enum NativeBlendMode {
    NORMAL,
    MULTIPLY,
    SCREEN,
    OVERLAY,
    DARKEN,
    LIGHTEN
}
