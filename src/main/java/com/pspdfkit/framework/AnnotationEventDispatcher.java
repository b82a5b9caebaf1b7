/*
 * Fans annotation manager events out to registered listeners, kept in separate listener
 * collections by event kind. Selection, deselection, creation-mode and editing-mode notifications
 * are checked against the main thread and passed to each listener of the matching collection in
 * turn. Annotation provider events (created, updated, removed) may arrive on any thread; they are
 * delivered inline on the main thread and posted to the main looper otherwise. The dispatcher
 * registers itself with the document's annotation provider only while the updated-listener
 * collection is non-empty. The collection's change callback and refreshAnnotationProviderListener
 * keep that registration in step.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationEventDispatcher implements AnnotationProvider.OnAnnotationUpdatedListener, AnnotationEditingListener {
    @NonNull public final ListenerCollection<AnnotationManager.OnAnnotationSelectedListener> annotationSelectedListeners = new ListenerCollection<>();
    @NonNull public final ListenerCollection<AnnotationManager.OnAnnotationDeselectedListener> annotationDeselectedListeners = new ListenerCollection<>();
    @NonNull public final ListenerCollection<AnnotationManager.OnAnnotationCreationModeChangeListener> creationModeListeners = new ListenerCollection<>();
    @NonNull public final ListenerCollection<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener> creationModeSettingsListeners = new ListenerCollection<>();
    @NonNull public final ListenerCollection<AnnotationManager.OnAnnotationEditingModeChangeListener> editingModeListeners = new ListenerCollection<>();
    /**
     * Bound to the main looper, so runnables posted from provider callbacks on other threads run
     * on the UI thread.
     */
    @NonNull public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Each change reported by this collection re-syncs the provider registration, so adding the
     * first listener registers the dispatcher and removing the last one unregisters it.
     */
    @NonNull
    public final ListenerCollection<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners = new ListenerCollection<>(new ListenerCollection.UpdateCallback<AnnotationProvider.OnAnnotationUpdatedListener>() {
        @Override
        public void onChanged() {
            refreshAnnotationProviderListener();
        }
    });

    /**
     * While null, refreshAnnotationProviderListener does nothing. Setting it does not register by
     * itself; registration happens on the next refresh call or the next change to the
     * updated-listener collection.
     */
    @Nullable public PdfDocument document;

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) { creationModeListeners.add(listener); }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) { creationModeSettingsListeners.add(listener); }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) { annotationDeselectedListeners.add(listener); }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) { editingModeListeners.add(listener); }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) { annotationSelectedListeners.add(listener); }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) { annotationUpdatedListeners.add(listener); }

    @Override
    public boolean prepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean triggeredByTap) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationSelectedListener listener : this.annotationSelectedListeners) {
            boolean doPerformSelection = listener.onPrepareAnnotationSelection(controller, annotation, triggeredByTap);
            if (!doPerformSelection) {
                // If at least one listener returns false it aborts the selection preparation.
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyEditingModeChanged(@NonNull AnnotationEditingController controller) {
        // The thread check runs before any listener is called, on every notify method of this
        // kind.
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : this.editingModeListeners) {
            listener.onChangeAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyEditingModeEntered(@NonNull AnnotationEditingController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : this.editingModeListeners) {
            listener.onEnterAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyEditingModeExited(@NonNull AnnotationEditingController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : this.editingModeListeners) {
            listener.onExitAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationSelectedListener listener : this.annotationSelectedListeners) {
            listener.onAnnotationSelected(annotation, fromUser);
        }
    }

    @Override
    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationDeselectedListener listener : this.annotationDeselectedListeners) {
            listener.onAnnotationDeselected(annotation, fromUser);
        }
    }

    @Override
    public void notifyCreationModeChanged(@NonNull AnnotationCreationController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : this.creationModeListeners) {
            listener.onChangeAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyCreationModeEntered(@NonNull AnnotationCreationController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : this.creationModeListeners) {
            listener.onEnterAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyCreationModeExited(@NonNull AnnotationCreationController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : this.creationModeListeners) {
            listener.onExitAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyCreationModeSettingsChanged(@NonNull AnnotationCreationController controller) {
        ExecutorFactory.checkMainThread("Annotation listeners touched on non ui thread.");
        for (AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener : this.creationModeSettingsListeners) {
            listener.onAnnotationCreationModeSettingsChange(controller);
        }
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) { creationModeListeners.remove(listener); }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) { creationModeSettingsListeners.remove(listener); }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) { annotationDeselectedListeners.remove(listener); }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) { editingModeListeners.remove(listener); }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) { annotationSelectedListeners.remove(listener); }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) { annotationUpdatedListeners.remove(listener); }

    /**
     * Registers with the document's annotation provider while there are update listeners, unregisters otherwise.
     */
    public void refreshAnnotationProviderListener() {
        // Without a document there is no provider to register with; a later call is needed once
        // the document is set.
        if (document == null) {
            return;
        }
        // Emptiness is checked at the moment of the call, so repeated calls just keep the provider
        // registration matching the current collection state.
        if (annotationUpdatedListeners.isEmpty()) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        } else {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {
        // Calls made on the main thread are delivered synchronously before this method returns.
        if (ExecutorFactory.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        } else {
            // The posted runnable reads the collection when it runs, not when it is posted, so
            // listeners added or removed in between change who receives the event.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationCreated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Same threading rule as onAnnotationCreated: inline on the main thread, otherwise posted
        // to mainThreadHandler.
        if (ExecutorFactory.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        } else {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationUpdated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull final Annotation annotation) {
        // Same threading rule as onAnnotationCreated. When the call is posted, listeners see the
        // removal only after this method has returned.
        if (ExecutorFactory.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        } else {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationRemoved(annotation);
                    }
                }
            });
        }
    }
}
