/*
 * Click listener for the style box card that calls the card listener's onStyleBoxClicked on each
 * tap. When no card listener is set, the tap is ignored.
 */
package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.NoteEditorContract.NoteCardListener;

/**
 * Listen to taps on the style box and forward them to {@link NoteCardListener#onStyleBoxClicked()}.
 */
public final class NoteStyleBoxClickListener implements View.OnClickListener {

    @NonNull
    final NoteStyleBoxHolder holder;
    @Nullable
    final NoteCardListener cardListener;

    public NoteStyleBoxClickListener(
            @NonNull NoteStyleBoxHolder holder,
            @Nullable NoteCardListener cardListener
    ) {
        this.holder = holder;
        this.cardListener = cardListener;
    }

    @Override
    public final void onClick(View v) {
        if (cardListener != null) cardListener.onStyleBoxClicked();
    }
}
