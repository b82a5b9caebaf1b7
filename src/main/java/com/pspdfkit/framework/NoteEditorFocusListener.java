/*
 * Focus listener for a reply card that calls the card listener's onFocusGained only when the view
 * gains focus. Losing focus, or having no card listener, does nothing.
 */
package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.NoteEditorContract.NoteCardListener;

/**
 * Triggers the {@link NoteCardListener#onFocusGained()} event when focus is gained.
 */
public final class NoteEditorFocusListener implements View.OnFocusChangeListener {

    @NonNull
    final NoteEditorItemHolder holder;
    @Nullable
    final NoteCardListener cardListener;

    public NoteEditorFocusListener(@NonNull NoteEditorItemHolder holder, @Nullable NoteCardListener cardListener) {
        this.holder = holder;
        this.cardListener = cardListener;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Both the listener and the gained-focus flag are needed, so a focus loss never reaches
        // the listener.
        if (cardListener != null && hasFocus) {
            cardListener.onFocusGained();
        }
    }
}
