/*
 * Answers the note editor's questions about one edited annotation and carries out its edits.
 * Visibility and editability flags come from the PdfConfiguration, the feature checks and the
 * annotation's lock flags. Annotations are turned into AnnotationInfo items, and edits on those
 * items are mapped back by the edited annotation's page index and the item's object number. Edits
 * are applied through AnnotationProvider2 and recorded in AnnotationChangeTracker. Content, color
 * and icon changes are applied only by setNotes or updateNote, which then flush the provider,
 * while created replies and removals are recorded one at a time.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorItemContract;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorItemContract.ColorWithLabel;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Model implementation for the note editor.
 * <p>
 * It's a very thin layer around {@link AnnotationProvider2}.
 */
public final class NoteEditorModel implements NoteEditorItemContract {

    /**
     * The annotation the editor was opened for; all replies are looked up on its page.
     */
    @NonNull private final Annotation annotation;
    @NonNull private final PdfConfiguration pdfConfiguration;
    @NonNull private final AnnotationPreferencesManager annotationPreferences;
    @NonNull private final AnnotationProvider2 annotationProvider;
    /**
     * Receives created and removed events directly, and edit events through AnnotationRecorder in
     * setNotes.
     */
    @NonNull private final AnnotationChangeTracker annotationChangeLog;
    /**
     * Ordered list of six status colors, resolved once from resources; a note color outside this
     * list gets a 0 label in the presenter.
     */
    @NonNull private final List<ColorWithLabel> colorOptions;
    /**
     * Fallback used by getStatusBarColor when the annotation's color is 0.
     */
    @ColorInt private final int defaultColor;

    /**
     * Built lazily by getNote and then reused, so every caller edits one shared AnnotationInfo
     * instance; nothing resets it after the first call.
     */
    @Nullable private AnnotationInfo cachedReplyItem;

    public NoteEditorModel(@NonNull Context context, @NonNull final Annotation editedAnnotation,
            @NonNull final PdfConfiguration pdfConfiguration,
            @NonNull final AnnotationPreferencesManager annotationPreferences,
            @NonNull final AnnotationProvider2 annotationProvider,
            @NonNull final AnnotationChangeTracker annotationChangeLog) {

        Preconditions2.requireArgumentNotNull(context, "context may not be null.");
        Preconditions2.requireArgumentNotNull(editedAnnotation, "editedAnnotation may not be null.");
        Preconditions2.requireArgumentNotNull(pdfConfiguration, "pdfConfiguration may not be null.");
        Preconditions2.requireArgumentNotNull(annotationPreferences, "annotationPreferences may not be null.");
        Preconditions2.requireArgumentNotNull(annotationProvider, "annotationProvider may not be null.");

        annotation = editedAnnotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.annotationChangeLog = annotationChangeLog;

        // Arrays.asList returns a fixed-size list, so callers of getStatusColors cannot add or
        // remove entries.
        colorOptions = Arrays.asList(
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_yellow),
                        R.string.pspdf__color_yellow),
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_orange),
                        R.string.pspdf__color_orange),
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_red),
                        R.string.pspdf__color_red),
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_pink),
                        R.string.pspdf__color_pink),
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_blue),
                        R.string.pspdf__color_blue),
                new ColorWithLabel(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_color_green),
                        R.string.pspdf__color_green));

        defaultColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark);
    }

    /**
     * @return {@code true} if the configuration allows editing the annotation and the annotation itself is editable,
     * {@code false} if otherwise.
     */
    private boolean canEditAnnotation() {
        // All three checks must pass: editing enabled for this annotation type, editing enabled in
        // the configuration at all, and the annotation itself editable.
        return Analytics.getFeatures().isAnnotationEditingEnabled(pdfConfiguration, annotation.getType())
                && Analytics.getFeatures().isAnnotationEditingEnabled(pdfConfiguration) && AnnotationUtils.isEditable(annotation);
    }

    @Override
    public boolean isEditable() {
        // FreeText and locked annotations are excluded even when editing is otherwise allowed; the
        // presenter uses this for the delete toolbar item.
        return canEditAnnotation() && annotation.getType() != AnnotationType.FREETEXT && !annotation.isLocked();
    }

    @Override
    public boolean isStatusBoxVisible() {
        // True if replies are not fully enabled, contents are locked, the reply feature check
        // fails or editing is not allowed; the presenter reads false as permission to offer status
        // changes, deletion of replies and a new reply box.
        return pdfConfiguration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.ENABLED || annotation.hasLockedContents() || !isSelected() || !canEditAnnotation();
    }

    @Override
    public boolean isReplyBoxVisible() {
        // Only note annotations with unlocked contents get the style box, and only when editing is
        // allowed.
        return canEditAnnotation() && annotation.getType() == AnnotationType.NOTE && !annotation.hasLockedContents();
    }

    @Override
    public boolean isSelected() {
        // Controls whether replies and review summaries are loaded; it depends only on the
        // configuration, not on the annotation.
        return Analytics.getFeatures().isAnnotationReplyEnabled(pdfConfiguration);
    }

    @Override
    public boolean isReadOnly() {
        // When this holds, the presenter adds the share option to the cards.
        return pdfConfiguration.isSharingNoteEditorContentEnabled();
    }

    @NonNull
    @Override
    public String getTitle() {
        final String creator = annotationPreferences.getAnnotationCreator();
        // A null creator becomes an empty string, so new replies and state changes always get a
        // non-null author.
        return creator == null ? "" : creator;
    }

    @NonNull
    @Override
    public AnnotationInfo getNote() {
        if (cachedReplyItem == null) {
            cachedReplyItem = toAnnotationInfo(annotation);
        }
        return cachedReplyItem;
    }

    @ColorInt
    @Override
    public int getStatusBarColor() {
        final int color = annotation.getColor();
        // 0 counts as no color, so an annotation with color 0 shows the dark gray default.
        return color != 0 ? color : defaultColor;
    }

    @NonNull
    @Override
    public Single<List<AnnotationInfo>> loadNotes() {
        // Replies keep the provider's order; each gets its own review summary and edit flag from
        // toAnnotationInfo.
        return annotationProvider.getFlattenedAnnotationRepliesAsync(annotation).map(replyAnnotations -> {
            List<AnnotationInfo> replies = new ArrayList<>(replyAnnotations.size());
            for (Annotation reply : replyAnnotations) {
                replies.add(toAnnotationInfo(reply));
            }
            return replies;
        });
    }

    @Override
    public List<ColorWithLabel> getStatusColors() {
        return colorOptions;
    }

    @NonNull
    @Override
    public AnnotationInfo getRootNote() {
        // Creates a new empty reply: a note annotation on the same page and bounds, linked to the
        // edited annotation, authored by the current creator and stamped with the current time.
        final NoteAnnotation note = new NoteAnnotation(annotation.getPageIndex(), annotation.getBoundingBox(), "", null);
        note.setInReplyTo(annotation);
        note.setCreator(getTitle());
        note.setCreatedDate(Calendar.getInstance().getTime());
        // The reply is added to the page and recorded as created right away; its contents are
        // written later through setNotes.
        annotationProvider.addAnnotationToPage(note);
        annotationChangeLog.recordEdit(AnnotationEvents.created(note));
        return toAnnotationInfo(note);
    }

    @Nullable
    private Annotation findAnnotationFor(@NonNull AnnotationInfo note) {
        // Looks only on the edited annotation's page; returns null when no annotation with that
        // object number exists there, and every caller then does nothing.
        return annotationProvider.getAnnotation(annotation.getPageIndex(), note.objectNumber);
    }

    @Override
    public void applyStateChange(@NonNull AnnotationInfo note, @NonNull AnnotationStateChange stateChange) {
        final Annotation toUpdate = findAnnotationFor(note);
        if (toUpdate != null) {
            // State changes go straight to the provider without a change-tracker entry; the item's
            // review summary is then recomputed so its card can show the new state.
            annotationProvider.appendAnnotationState(toUpdate, stateChange);
            note.reviewSummary = annotationProvider.getReviewSummary(toUpdate, annotationPreferences.getAnnotationCreator());
        }
    }

    @Override
    public void removeNote(@NonNull AnnotationInfo note) {
        final Annotation toRemove = findAnnotationFor(note);
        if (toRemove != null) {
            annotationProvider.removeAnnotationFromPage(toRemove);
            annotationChangeLog.recordEdit(AnnotationEvents.removed(toRemove));
        }
    }

    @Nullable
    private AnnotationReviewSummary getReviewSummary(@NonNull final Annotation annotation) {
        // The summary is computed relative to the current annotation creator.
        return annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
    }

    @Override
    public void updateNote(@NonNull AnnotationInfo note) {
        // Single-item form of setNotes, so it also flushes the provider.
        setNotes(Collections.singletonList(note));
    }

    @Override
    public void setNotes(@NonNull List<AnnotationInfo> notes) {
        for (AnnotationInfo note : notes) {
            final Annotation toUpdate = findAnnotationFor(note);
            if (toUpdate != null) {
                // Starting before and stopping after the setters brackets this annotation's
                // changes in one recording.
                final AnnotationRecorder recorder = AnnotationRecorder.create(toUpdate, annotationChangeLog);
                recorder.startRecording();
                // Contents are always written, even if unchanged, while the color is only set when
                // it differs.
                toUpdate.setContents(note.contents);
                if (toUpdate.getColor() != note.color) {
                    toUpdate.setColor(note.color);
                }

                // Icon names apply only to note annotations; for any other type the item's icon
                // name is ignored.
                if (toUpdate instanceof NoteAnnotation) {
                    ((NoteAnnotation) toUpdate).setIconName(note.iconName);
                }
                recorder.stopRecording();
            }
        }
        // Flushes once after all items, even when the list is empty or no item matched.
        annotationProvider.flushChanges();
    }

    @NonNull
    final AnnotationInfo toAnnotationInfo(@NonNull Annotation annotation) {
        // The edit flag follows isEditable but checks locked contents instead of the locked flag;
        // the review summary is fetched only when the reply check passes and is null otherwise.
        return new AnnotationInfo(annotation, isSelected() ? getReviewSummary(annotation) : null,
                canEditAnnotation() && annotation.getType() != AnnotationType.FREETEXT && !annotation.hasLockedContents());
    }
}
