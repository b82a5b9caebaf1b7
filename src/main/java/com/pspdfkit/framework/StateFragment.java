package com.pspdfkit.framework;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Headless fragment that carries an object across configuration changes and holds saved state
 * until a callback can take it.
 */
public final class StateFragment extends Fragment {
    @Nullable
    public Object retainedObject;

    public final void setCallback(@Nullable FragmentStateCallback callback) {
        this.callback = callback;

        // State that arrived before a callback existed is handed over as soon as one is set.
        if (this.savedState != null) {
            // Restore the saved state if there is some.
            restoreState(savedState);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining is only allowed for top-level fragments, so nested ones never retain.
        if (retainedObject != null && getParentFragment() == null) {
            setRetainInstance(true);
        }

        // Perform regular state restore, if possible.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        created = true;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save leftover state.
        if (savedState != null) {
            // Restored state the callback has not yet taken is written back, so it survives
            // another save.
            outState.putAll(savedState);
        }

        // Save state if callback is available.
        if (callback != null) {
            callback.onSaveState(outState);
        }

        // Keep reference to the whole state object for future use.
        savedState = outState;
    }

    private void restoreState(@NonNull Bundle restoredState) {
        // Keep the current state.
        this.savedState = restoredState;

        // Try to restore the state immediately.
        if (this.callback != null && this.callback.onRestoreState(restoredState)) {
            // Dropped only once the callback confirms it restored; otherwise it stays pending.
            this.savedState = null;
        }
    }

    @Nullable private Bundle savedState;
    @Nullable private FragmentStateCallback callback;
    boolean created;
}
