package com.prirero.android.utils.function;

/**
 * A hook that takes no argument and returns nothing, run for its side effect.
 */
public interface Callback {

    /**
     * This can only throw unchecked exceptions. Use ThrowingCallback when a checked one must reach
     * the caller.
     */
    void call();
}
