/*
 * Snapshots an annotation's display values into a note-list card item. The constructor reads the
 * object number, subject, creator, contents, color, type, note icon and creation date once, and
 * turns the date into text right away, so later changes to the annotation are not seen here.
 * Contents, review summary, menu options, color and icon stay mutable so the list can update them.
 * The card always sits at depth 0 with no reply box. Its status shows only when it was built with
 * displayEditable true.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Represents the data needed to show a comment in the note list.
 *
 */
public final class AnnotationInfo implements NoteReplyItem {

    /**
     * Formatted once in the constructor; null when the annotation has no creation date.
     */
    @Nullable
    private final String createdDateText;

    public final int objectNumber;
    @Nullable
    public final String subject;
    @Nullable
    private final String creator;
    @Nullable
    public String contents;
    @Nullable
    public AnnotationReviewSummary reviewSummary;
    /**
     * Starts as an empty EnumSet; getMenuOptions hands out this same set, so options a caller adds
     * change this item and its equality.
     */
    @NonNull
    public Set<NoteEditorContract.NoteEditorCardsView.ReplyOption> states = EnumSet.noneOf(NoteEditorContract.NoteEditorCardsView.ReplyOption.class);
    @ColorInt
    public int color;
    @NonNull
    public final AnnotationType type;
    /**
     * Filled only for note annotations; stays null for every other type.
     */
    @Nullable
    public String iconName = null;
    /**
     * Set only through setExpanded and read back by isEditable; false until then.
     */
    private boolean flagged = false;
    private final boolean editable;
    
    public AnnotationInfo(@NonNull final Annotation annotation, @Nullable AnnotationReviewSummary reviewSummary, boolean displayEditable) {
        objectNumber = annotation.getObjectNumber();
        subject = annotation.getSubject();
        creator = annotation.getCreator();
        contents = annotation.getContents();
        color = annotation.getColor();
        type = annotation.getType();
        
        // Only note annotations carry an icon name, hence the type check before the cast.
        if (annotation instanceof NoteAnnotation) {
            iconName = ((NoteAnnotation) annotation).getIconName();
        }

        final Date createdDate = annotation.getCreatedDate();
        // Uses the default locale's medium date style with short time style, so the text depends
        // on device settings at construction time.
        createdDateText = createdDate != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(createdDate) : null;
        
        this.reviewSummary = reviewSummary;
        this.editable = displayEditable;
    }
    
    @Override
    public boolean isReplyBoxVisible() {
        return false;
    }

    @Override
    public boolean isStatusVisible() {
        return editable;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return creator;
    }

    @Nullable
    @Override
    public String getCreatedDate() {
        return createdDateText;
    }

    @Nullable
    @Override
    public String getContents() {
        return contents;
    }

    @Override
    public void setContents(@Nullable String contents) {
        this.contents = contents;
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.NoteEditorCardsView.ReplyOption> getMenuOptions() {
        return states;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AnnotationInfo annotationInfo = (AnnotationInfo) o;
        // Compares every field, including the mutable contents, review summary, options, color,
        // icon and flag, so an item stops equalling an earlier snapshot once any of them changes.
        return objectNumber == annotationInfo.objectNumber &&
                color == annotationInfo.color &&
                flagged == annotationInfo.flagged &&
                editable == annotationInfo.editable &&
                Objects.equals(subject, annotationInfo.subject) &&
                Objects.equals(creator, annotationInfo.creator) &&
                Objects.equals(createdDateText, annotationInfo.createdDateText) &&
                Objects.equals(contents, annotationInfo.contents) &&
                Objects.equals(reviewSummary, annotationInfo.reviewSummary) &&
                Objects.equals(states, annotationInfo.states) &&
                type == annotationInfo.type &&
                Objects.equals(iconName, annotationInfo.iconName);
    }

    @Override
    public boolean isEditable() {
        // Returns the flag stored by setExpanded, not the displayEditable value given to the
        // constructor.
        return flagged;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.flagged = expanded;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent; the hash
        // changes whenever a mutable field does.
        return Objects.hash(
            objectNumber,
            subject,
            creator,
            createdDateText,
            contents,
            reviewSummary,
            states,
            color,
            type,
            iconName,
            flagged,
            editable);
    }
}
