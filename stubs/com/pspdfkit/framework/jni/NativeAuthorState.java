// Stand-in for the PDF SDK's NativeAuthorState, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native review states; same order as AuthorState (mapped by ordinal). */
public enum NativeAuthorState {
    NONE,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
