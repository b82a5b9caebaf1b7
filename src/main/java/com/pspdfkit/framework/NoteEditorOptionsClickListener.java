/*
 * Click handler for a reply card's options button. Each tap builds a new popup menu anchored to
 * that button from the options menu resource, then makes visible the items that match the reply's
 * menu options. The chosen item is passed on to the card listener as a ReplyOption. Any selection
 * first clears focus from the content field and hides the keyboard, even when no listener is set.
 */
package com.pspdfkit.framework;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.framework.NoteEditorContract.NoteCardListener;

import java.util.Set;

/**
 * Shows the {@link PopupMenu} with the options of a reply on tap.
 */
public final class NoteEditorOptionsClickListener implements View.OnClickListener {

    @NonNull
    final NoteEditorItemHolder holder;
    /**
     * Must hold only ReplyOption values, because onClick casts the set to that element type while
     * iterating.
     */
    @NonNull final Set menuOptions;
    @Nullable final NoteCardListener listener;
    @NonNull
    final NoteReplyItem reply;

    public NoteEditorOptionsClickListener(
            @NonNull NoteEditorItemHolder holder,
            @NonNull Set menuOptions,
            @Nullable NoteCardListener listener,
            @NonNull NoteReplyItem item
    ) {
        this.holder = holder;
        this.menuOptions = menuOptions;
        this.listener = listener;
        this.reply = item;
    }

    @Override
    public final void onClick(View v) {
        final PopupMenu popup = new PopupMenu(holder.itemView.getContext(), holder.optionsButton);
        popup.getMenuInflater().inflate(R.menu.pspdf__menu_note_annotation_editor_options, popup.getMenu());

        // Show the options that are available for this reply.
        for (NoteEditorContract.NoteEditorCardsView.ReplyOption replyOption : (Set<NoteEditorContract.NoteEditorCardsView.ReplyOption>) menuOptions) {
            // An option whose menuItemId has no item in the inflated menu is skipped; this loop
            // only ever shows items and never hides them.
            MenuItem potentialMenuItem = popup.getMenu().findItem(replyOption.menuItemId);
            if (potentialMenuItem != null) {
                potentialMenuItem.setVisible(true);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Runs before the listener check so that the keyboard closes on every selection.
                holder.contentEditor.clearFocus();
                KeyboardUtils.hideKeyboard(holder.contentEditor);

                // Without a listener, the click is reported to the popup as not handled.
                if (listener == null) return false;
                if (item.getItemId() == R.id.pspdf__note_editor_option_delete_reply) {
                    listener.onReplyOptionSelected(reply, NoteEditorContract.NoteEditorCardsView.ReplyOption.DELETE);
                    return true;
                } else if (item.getItemId() == R.id.pspdf__note_editor_option_set_reply_status) {
                    listener.onReplyOptionSelected(reply, NoteEditorContract.NoteEditorCardsView.ReplyOption.SET_STATUS);
                    return true;
                } else if (item.getItemId() == R.id.pspdf__note_editor_option_share) {
                    listener.onReplyOptionSelected(reply, NoteEditorContract.NoteEditorCardsView.ReplyOption.SHARE);
                    // Share returns false, while delete and set status return true, so only those
                    // two are reported to the popup as consumed.
                    return false;
                }
                return false;
            }
        });

        popup.show();
    }
}
