package com.pspdfkit.framework;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Linked list that only contains unique objects (equals() based).
 */
public final class UniqueLinkedList<E> extends LinkedList<E> implements Serializable, Cloneable {

    /**
     * Removes an equal element first, so re-adding moves it to the end; always returns true.
     */
    @Override
    public final boolean add(E object) {
        super.remove(object);
        return super.add(object);
    }
}
