// Stand-in for the PDF SDK's NativeEditingChange, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** One page change of the native document editor. */
public final class NativeEditingChange {
    @NonNull final NativeEditingOperation mOperation;
    public final int mAffectedPageIndex;
    public final int mPageIndexDestination;

    public NativeEditingChange(@NonNull NativeEditingOperation operation, int affectedPageIndex, int pageIndexDestination) {
        this.mOperation = operation;
        this.mAffectedPageIndex = affectedPageIndex;
        this.mPageIndexDestination = pageIndexDestination;
    }

    @NonNull
    public NativeEditingOperation getOperation() {
        return mOperation;
    }
}
