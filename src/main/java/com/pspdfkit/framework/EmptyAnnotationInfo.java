/*
 * Placeholder note-list item with no annotation behind it. It reports empty text for author, date
 * and contents, has no review summary, and ignores every setter, while still showing the reply box
 * and status.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.HashSet;
import java.util.Set;

/**
 * An immutable, empty implementation of {@link NoteReplyItem}.
 *
 */
public final class EmptyAnnotationInfo implements NoteReplyItem {

    @Override
    public boolean isReplyBoxVisible() {
        // Unlike AnnotationInfo, this item shows the reply box.
        return true;
    }

    @Override
    public boolean isStatusVisible() {
        return true;
    }

    @NonNull
    @Override
    public String getAuthorName() {
        return "";
    }

    @NonNull
    @Override
    public String getCreatedDate() {
        return "";
    }

    @NonNull
    @Override
    public String getContents() {
        return "";
    }

    @Override
    public void setContents(@Nullable String contents) {
        // Does nothing.
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.NoteEditorCardsView.ReplyOption> getMenuOptions() {
        // A fresh set per call, so callers may modify it without affecting later calls.
        return new HashSet<>();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Ignored, so isEditable stays false.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        // Does nothing.
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getReviewSummary() {
        return null;
    }
}
