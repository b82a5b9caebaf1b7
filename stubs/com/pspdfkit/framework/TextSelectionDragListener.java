// Stand-in for the PDF SDK's TextSelectionDragListener, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** Told when dragging of a text selection handle starts or ends. */
public interface TextSelectionDragListener {
    void onDragStatusChanged(@NonNull DragStatus dragStatus);
}
