// Stand-in for the PDF SDK's NativeProcessorErrorType, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Kinds of document processor failure. */
public enum NativeProcessorErrorType {
    UNKNOWN
}
