// Stand-in for the PDF SDK's NativeProcessorDelegate, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives progress of a document processor run. */
public abstract class NativeProcessorDelegate {
    public abstract void progress(int current, int total);

    public abstract boolean isCanceled();

    public abstract void error(@NonNull NativeProcessorErrorType type, @NonNull String message);

    public abstract void completion(boolean success, @Nullable String outputFileIfSuccess);
}
