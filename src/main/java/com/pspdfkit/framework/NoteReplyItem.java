package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.Set;

/**
 * Represents a single card entry in the note editor.
 */
public interface NoteReplyItem {

    /**
     * The author that left the note.
     *
     * @return The author of this reply entry or null if no author is available.
     */
    @Nullable
    String getAuthorName();

    /**
     * A human readable string representing the date of creation of this reply entry.
     *
     * @return Formatted date string.
     */
    @Nullable
    String getCreatedDate();

    /**
     * The contents of this reply entry.
     *
     * @return The note reply contents as a {@link String} or <code>null</code> if the reply is
     * empty.
     */
    @Nullable
    String getContents();

    /**
     * Sets contents pertaining to this reply entry. This method may be called frequently in order to set the contents as the user types.
     *
     * @param contents The new contents for this reply.
     */
    void setContents(@Nullable String contents);

    /**
     * Marks the reply entry as expanded or not.
     *
     * @param expanded Whether the reply entry is expanded.
     */
    void setExpanded(boolean expanded);

    /**
     * Whether this reply entry is editable.
     *
     * @return True if the reply is editable, false otherwise.
     */
    boolean isEditable();

    /**
     * Returns the review summary of this reply entry.
     *
     * @return The summary annotation review state information used to display reply state list.
     */
    @Nullable
    AnnotationReviewSummary getReviewSummary();

    /**
     * Whether this reply entry should provide UI in which the user is inputting text.
     *
     * @return True if the reply is visible, false otherwise.
     */
    boolean isReplyBoxVisible();

    /**
     * Whether this reply entry should provide the user with the ability to review that is to set/edit its status.
     *
     * @return True if the status is visible, false otherwise.
     */
    boolean isStatusVisible();

    /**
     * The total available options. Each option is represented by a single item in the menu.
     *
     * @return A set of possible {@link NoteEditorContract.NoteEditorCardsView.ReplyOption} objects that are available to this reply entry.
     */
    @NonNull
    Set<NoteEditorContract.NoteEditorCardsView.ReplyOption> getMenuOptions();

    /**
     * Returns the display depth for the reply.
     *
     * @return The reply depth, starting at 0.
     */
    @IntRange(from = 0)
    int getDepth();
}
