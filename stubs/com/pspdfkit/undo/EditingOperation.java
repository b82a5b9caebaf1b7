// Stand-in for the PDF SDK's EditingOperation, which is not served: only the members the tree calls.
package com.pspdfkit.undo;

/** A page operation of the document editor. */
public enum EditingOperation {
    REMOVE,
    MOVE,
    INSERT,
    ROTATE
}
