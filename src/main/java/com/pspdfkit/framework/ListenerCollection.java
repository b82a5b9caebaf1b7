package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class wraps a list of listeners that is synchronized internally and can be accessed from different threads.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "JLM_JSR166_UTILCONCURRENT_MONITORENTER", justification = "We know that we're synchonizing on a concurrent collection, still has to be done to keep other datastructures consistent.")
public final class ListenerCollection<T> implements Iterable<T> {

    public interface UpdateCallback<T> {
        void onChanged();
    }

    /**
     * Copy-on-write, so iteration never sees concurrent changes. The extra synchronized blocks
     * make check-and-add and the change notification one atomic step.
     */
    @NonNull public final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    @Nullable private final ListenerCollection.UpdateCallback<T> callback;

    /** Creates an empty {@link ListenerCollection}. */
    public ListenerCollection() {
        this(null);
    }

    /**
     * Creates an empty {@link ListenerCollection} and notifies the given {@link ListenerCollection.UpdateCallback}
     * when the list of listeners was changed.
     */
    public ListenerCollection(@Nullable ListenerCollection.UpdateCallback<T> callback) {
        this.callback = callback;
    }

    /** Notify the attached listener whenever the collection changes. */
    private void notifyChanged() {
        // Callers hold the list's monitor here, so the callback must not wait on another thread
        // that uses this collection.
        if (callback != null) {
            callback.onChanged();
        }
    }

    /**
     * Adds the given listener to the front of the collection, without notifying the update callback.
     *
     * @param listener Listener to be added, must not be null.
     */
    public final void addListenerAtFront(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "Listener may not be null.");
        synchronized (listeners) {
            // Duplicates are ignored, and this path never calls the update callback.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(0, listener);
        }
    }

    /**
     * Adds the given listener to the collection.
     *
     * @param listener Listener to be added, must not be null.
     */
    public final void add(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "Listener may not be null.");

        synchronized (listeners) {
            // The callback fires only when the listener was not yet present.
            if (listeners.addIfAbsent(listener)) {
                notifyChanged();
            }
        }
    }

    /**
     * Removes the given listener from the collection.
     *
     * @param listener Listener to be removed, must not be null.
     */
    public final void remove(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "Listener may not be null.");
        synchronized (listeners) {
            if (listeners.remove(listener)) {
                notifyChanged();
            }
        }
    }


    /**
     * Returns an {@link java.util.Iterator} over the elements in this list in proper sequence.
     *
     * <p>The returned iterator is <i>weakly consistent</i>.
     *
     * @return an iterator over the elements in this list in proper sequence
     */
    @Override
    public final Iterator<T> iterator() {
        synchronized (listeners) {
            // The iterator works on a snapshot taken here: later adds and removes are not seen,
            // and its remove() is unsupported.
            return listeners.iterator();
        }
    }

    public final void clear() {
        synchronized (listeners) {
            // Clearing an empty collection does not notify.
            if (!listeners.isEmpty()) {
                listeners.clear();
                notifyChanged();
            }
        }
    }

    @KeepAllowObfuscation
    public final boolean isEmpty() {
        // Reads without the lock; the copy-on-write list keeps this consistent.
        return listeners.isEmpty();
    }
}
