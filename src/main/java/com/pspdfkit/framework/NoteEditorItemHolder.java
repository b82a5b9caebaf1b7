/*
 * Looks up the child views of one reply card by id once, when the holder is created, and keeps
 * them in final fields so later code can reach them without searching the view tree again. The
 * views form three groups: the header (author, date and options button), the editable content
 * field, and a review section. The review section has a status text, an authors label and an
 * authors text for each of the accepted, completed, cancelled and rejected states.
 * NoteContentTextWatcher copies each edit of a text field into a reply, and joinWithComma formats
 * a list of strings as one comma-separated line.
 */
package com.pspdfkit.framework;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pspdfkit.R;

import java.util.List;

/**
 * Holds the views for an item in the list of note editor items.
 */
public final class NoteEditorItemHolder extends BaseViewHolder<NoteReplyItem> {

    public final TextView authorName;
    public final TextView createdDate;
    public final ImageView optionsButton;
    public final EditText contentEditor;

    public final LinearLayout reviewsLayout;
    public final LinearLayout reviewStateListLayout;

    public final LinearLayout statusDetailsLayout;
    public final TextView acceptedStatusText;
    public final TextView completedStatusText;
    public final TextView cancelledStatusText;
    public final TextView rejectedStatusText;

    public final TextView acceptedAuthorsLabel;
    public final TextView  completedAuthorsLabel;
    public final TextView  cancelledAuthorsLabel;
    public final TextView  rejectedAuthorsLabel;
    public final TextView  acceptedAuthorsText;
    public final TextView  completedAuthorsText;
    public final TextView  cancelledAuthorsText;
    public final TextView  rejectedAuthorsText;

    /**
     * Mutable, and false for a new holder; nothing in this class changes it afterwards.
     */
    public boolean expanded = false;

    /**
     * findViewById returns null for an id missing from the item layout, so the layout passed in
     * must contain every id below for these fields to be filled.
     */
    public NoteEditorItemHolder(@NonNull View itemView) {
        super(itemView);

        authorName = itemView.findViewById(R.id.pspdf__note_editor_item_author_name);
        createdDate = itemView.findViewById(R.id.pspdf__note_editor_item_created_date);
        optionsButton = itemView.findViewById(R.id.pspdf__note_editor_item_options_item);
        contentEditor = itemView.findViewById(R.id.pspdf__note_editor_item_content);

        reviewsLayout = itemView.findViewById(R.id.pspdf__note_item_reviews_layout);
        reviewStateListLayout = itemView.findViewById(R.id.pspdf__note_item_review_state_list_layout);
        statusDetailsLayout = itemView.findViewById(R.id.pspdf__note_item_status_details);
        acceptedStatusText = itemView.findViewById(R.id.pspdf__note_status_accepted_text_view);
        completedStatusText = itemView.findViewById(R.id.pspdf__note_status_completed_text_view);
        cancelledStatusText = itemView.findViewById(R.id.pspdf__note_status_cancelled_text_view);
        rejectedStatusText = itemView.findViewById(R.id.pspdf__note_status_rejected_text_view);
        acceptedAuthorsLabel = itemView.findViewById(R.id.pspdf__accepted_authors_label);
        completedAuthorsLabel = itemView.findViewById(R.id.pspdf__completed_authors_label);
        cancelledAuthorsLabel = itemView.findViewById(R.id.pspdf__cancelled_authors_label);
        rejectedAuthorsLabel = itemView.findViewById(R.id.pspdf__rejected_authors_label);
        acceptedAuthorsText = itemView.findViewById(R.id.pspdf__accepted_authors_text_box);
        completedAuthorsText = itemView.findViewById(R.id.pspdf__completed_authors_text_box);
        cancelledAuthorsText = itemView.findViewById(R.id.pspdf__cancelled_authors_text_box);
        rejectedAuthorsText = itemView.findViewById(R.id.pspdf__rejected_authors_text_box);
    }

    /**
     * Watches the {@code contentEditor} for text changes and updates the {@code reply} content accordingly.
     */
    public final class NoteContentTextWatcher implements TextWatcher {

        /**
         * Not final, so the target reply can be replaced on an existing watcher without attaching
         * a new one.
         */
        @NonNull
        /* default */ NoteReplyItem reply;

        public NoteContentTextWatcher(@NonNull NoteReplyItem reply) {
            this.reply = reply;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Ignore.
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text on every change, not just the changed range, so the
            // reply holds the full field contents. setContents therefore runs once per text
            // change.
            reply.setContents(s.toString());
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Ignore.
        }
    }

    /**
     * Puts ", " between items and nothing after the last one. For example, ["a", "b"] gives "a,
     * b", a single item comes back as is, and an empty list gives an empty string.
     */
    @NonNull
    public static String joinWithComma(@NonNull List<String> values) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            builder.append(values.get(i));
            // The separator is skipped at index size - 1, which leaves no trailing comma.
            if (i < values.size() - 1) builder.append(", ");
        }
        return builder.toString();
    }
}
