/*
 * Runnable that asks KeyboardUtils to show the keyboard for the held card's content field when
 * run, so the request can be posted and run later.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/**
 * Shows the on-screen keyboard when run.
 */
public final class NoteEditorShowKeyboardTask implements Runnable {

    @NonNull
    final NoteEditorItemHolder holder;

    public NoteEditorShowKeyboardTask(@NonNull NoteEditorItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        KeyboardUtils.showKeyboard(holder.contentEditor, 2);
    }
}
