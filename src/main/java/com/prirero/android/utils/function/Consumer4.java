package com.prirero.android.utils.function;

/**
 * Takes four arguments and returns nothing.
 */
public interface Consumer4<A, B, C, D> {

    /**
     * The standard library stops at BiConsumer, so four-argument hooks use this interface.
     */
    void accept(A a, B b, C c, D d);
}
