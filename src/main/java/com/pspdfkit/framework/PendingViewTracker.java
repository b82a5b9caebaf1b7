/*
 * Runs one callback after a set of annotation views has been released. Each added view gets a
 * listener that removes it from the set. The callback runs at once if nothing is pending,
 * otherwise on the release that empties the set. It is then cleared, so it fires once per
 * callOnReady.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PendingViewTracker {
    @Nullable
    OnReadyCallback readyCallback;
    @NonNull
    final Set<AnnotationView> pendingViews = Collections.synchronizedSet(new HashSet());

    public interface OnReadyCallback {
        void onReady();
    }

    /**
     * Must be called before callOnReady; later additions throw.
     */
    public final <T extends Annotation> void addPendingView(@NonNull AnnotationView<T> view) {
        // Additions are refused only while a callback is waiting; after it has run, readyCallback
        // is null again and a new round may begin.
        if (this.readyCallback != null) {
            throw new IllegalStateException("Calling add() not allowed after callOnReady().");
        }
        this.pendingViews.add(view);
        view.setViewListener(new AnnotationView.AnnotationViewListener<T>() {
            @Override
            public final void onViewReleased(@NonNull AnnotationView<T> releasedView) {
                PendingViewTracker.this.pendingViews.remove(releasedView);
                // Releases before callOnReady only shrink the set; nothing fires until a callback
                // is waiting.
                if (PendingViewTracker.this.readyCallback != null && PendingViewTracker.this.pendingViews.isEmpty()) {
                    PendingViewTracker.this.readyCallback.onReady();
                    PendingViewTracker.this.readyCallback = null;
                }
            }
        });
    }

    public final void callOnReady(@NonNull OnReadyCallback callback) {
        this.readyCallback = callback;
        if (this.pendingViews.isEmpty()) {
            this.readyCallback.onReady();
            this.readyCallback = null;
        }
    }
}
