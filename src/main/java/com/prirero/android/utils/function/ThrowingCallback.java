package com.prirero.android.utils.function;

/**
 * Like {@link Callback}, but may throw a checked exception to the one who runs it.
 */
public interface ThrowingCallback {

    /**
     * Whoever runs this must catch or declare Exception, since any checked exception may escape.
     */
    void call() throws Exception;
}
