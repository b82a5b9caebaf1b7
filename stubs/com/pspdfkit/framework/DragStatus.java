// Stand-in for the PDF SDK's DragStatus, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** Which text selection handle is being dragged. */
public enum DragStatus {
    NO_DRAG,
    DRAGGING_LEFT,
    DRAGGING_RIGHT
}
