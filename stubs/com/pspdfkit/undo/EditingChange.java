// Stand-in for the PDF SDK's EditingChange, which is not served: only the members the tree calls.
package com.pspdfkit.undo;

import androidx.annotation.NonNull;

/** One page change made by the document editor. */
public final class EditingChange {
    @NonNull private final EditingOperation editingOperation;
    private final int affectedPageIndex;
    private final int pageIndexDestination;

    public EditingChange(@NonNull EditingOperation editingOperation, int affectedPageIndex, int pageIndexDestination) {
        this.editingOperation = editingOperation;
        this.affectedPageIndex = affectedPageIndex;
        this.pageIndexDestination = pageIndexDestination;
    }

    @NonNull
    public EditingOperation getEditingOperation() {
        return editingOperation;
    }

    public int getAffectedPageIndex() {
        return affectedPageIndex;
    }

    public int getPageIndexDestination() {
        return pageIndexDestination;
    }
}
