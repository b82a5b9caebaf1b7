// Stand-in for the PDF SDK's Preconditions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

/** Argument and state checks. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(@Nullable T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " may not be null.");
        }
        return value;
    }

    public static <T> T requireArgumentNotNull(@Nullable T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name.endsWith(".") ? name : "Argument '" + name + "' may not be null.");
        }
        return value;
    }

    public static <T> T requireNonNullArgument(@Nullable T value, String message) {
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
