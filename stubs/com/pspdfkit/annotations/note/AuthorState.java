// Stand-in for the PDF SDK's AuthorState, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.note;

/** Review state set on an annotation by an author; same order as NativeAuthorState. */
public enum AuthorState {
    NONE,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
