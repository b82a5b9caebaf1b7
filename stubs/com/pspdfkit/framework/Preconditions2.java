// Stand-in for the PDF SDK's Preconditions2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

/** Argument and state checks (second entry point). */
public final class Preconditions2 {
    private Preconditions2() {
    }

    public static <T> T checkArgumentNotNull(@Nullable T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Argument '" + name + "' may not be null.");
        }
        return value;
    }

    public static <T> T requireArgumentNotNull(@Nullable T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static <T> T requireNotNull(@Nullable T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
