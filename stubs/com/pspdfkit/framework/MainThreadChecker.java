// Stand-in for the PDF SDK's MainThreadChecker, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.os.Looper;

import androidx.annotation.NonNull;

/** Throws when called off the main thread. */
public final class MainThreadChecker {
    private MainThreadChecker() {
    }

    public static void ensureMainThread(@NonNull String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
