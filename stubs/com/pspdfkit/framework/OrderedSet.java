// Stand-in for the PDF SDK's OrderedSet, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.LinkedHashSet;

/** A set that keeps the order elements were added in. */
public class OrderedSet<T> extends LinkedHashSet<T> {
    public OrderedSet() {
        super();
    }
}
