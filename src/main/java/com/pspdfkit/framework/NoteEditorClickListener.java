/*
 * Click listener for one reply card that passes a tap on to the card listener as onReplyClicked,
 * with the reply it was built for. When no card listener is set, a tap does nothing.
 */
package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.NoteEditorContract.NoteCardListener;

/**
 * Triggers the {@link NoteCardListener#onReplyClicked(NoteReplyItem)} event on tap.
 */
public final class NoteEditorClickListener implements View.OnClickListener {

    @NonNull
    final NoteEditorItemHolder holder;
    @Nullable
    final NoteCardListener cardListener;
    @NonNull
    final NoteReplyItem reply;

    public NoteEditorClickListener(
            @NonNull NoteEditorItemHolder holder,
            @Nullable NoteCardListener cardListener,
            @NonNull NoteReplyItem reply
    ) {
        this.holder = holder;
        this.cardListener = cardListener;
        this.reply = reply;
    }

    @Override
    public final void onClick(View v) {
        if (cardListener != null) cardListener.onReplyClicked(reply);
    }
}
