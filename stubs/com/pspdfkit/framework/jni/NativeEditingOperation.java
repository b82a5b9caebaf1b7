// Stand-in for the PDF SDK's NativeEditingOperation, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native page operations of the document editor. */
public enum NativeEditingOperation {
    REMOVE,
    MOVE,
    INSERT,
    ROTATE
}
