// Stand-in for the PDF SDK's NativeJSResult, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Outcome of a script: an error, or none. */
public final class NativeJSResult {
    @Nullable private final NativeJSError error;

    public NativeJSResult(@Nullable NativeJSError error) {
        this.error = error;
    }

    @Nullable
    public NativeJSError getError() {
        return error;
    }

    /** Why a script failed. */
    public static final class NativeJSError {
        @NonNull private final String message;

        public NativeJSError(@NonNull String message) {
            this.message = message;
        }

        @NonNull
        public String getMessage() {
            return message;
        }
    }
}
