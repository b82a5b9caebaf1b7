/*
 * Drives the note editor view from the model. subscribe attaches the view, sets its title, toolbar
 * and style box, applies the color theme and fills the cards with the edited note plus, when the
 * model's reply check passes, its replies loaded asynchronously and delivered on the main thread.
 * Style box choices, reply options and status changes are turned into model updates and card
 * refreshes. unsubscribe writes every card's contents back to the model unless the note was
 * discarded, then detaches the view. Most view calls are skipped while no view is attached.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;

import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView.ReplyOption;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorCardsView.ReplyStatus;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorItemContract;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorItemContract.ColorWithLabel;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorView;
import com.pspdfkit.framework.NoteEditorContract.NoteEditorView.NoteToolbarAction;
import com.pspdfkit.framework.NoteEditorContract.NoteSelectionState;
import com.pspdfkit.framework.NoteStyleBoxItem.StyleBoxIcon;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter class for the note editor.
 */
public final class NoteEditorPresenter implements NoteEditorContract.Presenter {

    @NonNull private final NoteEditorItemContract model;
    /**
     * Set only between subscribe and unsubscribe; the view also holds this presenter, so
     * unsubscribe must clear both sides.
     */
    @Nullable private NoteEditorView view;
    /**
     * Set by onDiscard so the next unsubscribe does not write the cards back over the discarded
     * note; cleared again on unsubscribe.
     */
    private boolean isSubscribed = false;

    public NoteEditorPresenter(@NonNull NoteEditorItemContract model) {
        this.model = model;
    }

    /**
     * @return color option for a color integer. If it's not one of the model's status colors, return a color option
     * with a 0 label.
     */
    @NonNull
    private ColorWithLabel findColorOption(@ColorInt int color) {
        // Linear search by exact color value; a note color matching no entry yields a new option
        // with that color and label 0.
        for (final ColorWithLabel labeledColor : model.getStatusColors()) {
            if (labeledColor.color == color) {
                return labeledColor;
            }
        }
        return new ColorWithLabel(color, 0);
    }

    @NonNull
    private Set<ReplyOption> collectReplyActions() {
        // Options for the edited note's own card: share when the model's read-only check holds,
        // and set-status when the status box is hidden; unlike collectReplyActionsForEdit, delete
        // is never offered.
        final Set<ReplyOption> replyActions = new HashSet<>();

        if (model.isReadOnly()) {
            replyActions.add(ReplyOption.SHARE);
        }

        if (!model.isStatusBoxVisible()) {
            replyActions.add(ReplyOption.SET_STATUS);
        }

        return replyActions;
    }

    /**
     * @return current presenter state. Throws an exception if {@link #subscribe(NoteEditorView, NoteSelectionState)}
     * wasn't called before.
     */
    @NonNull
    public NoteSelectionState getPresenterState() {
        if (view == null) {
            throw new IllegalStateException("Trying to fetch the presenter state while not subscribed to the view.");
        }
        // The returned state records only whether the view currently has cards.
        return new EnabledState(view.hasCards());
    }

    @Override
    public void refresh() {
        if (view != null) {
            view.showKeyboard();
        }
    }

    @Override
    public void onResume() {
        if (view != null) {
            // With no cards yet, editing is finished and the view is scrolled to the bottom.
            if (!view.hasCards()) {
                view.finishEditing();
                view.scrollToBottom();
            }
        }
    }

    @Override
    public void onDiscard() {
        final AnnotationInfo note = model.getNote();
        // FreeText annotations are left untouched by discard.
        if (note.type == AnnotationType.FREETEXT) {
            return;
        }

        isSubscribed = true;
        // A note annotation is removed entirely; any other type keeps the annotation and only has
        // its contents cleared through updateNote.
        if (note.type == AnnotationType.NOTE) {
            model.removeNote(note);
        } else {
            note.contents = null;
            model.updateNote(note);
        }

        if (view != null) {
            view.showKeyboard();
        }
    }

    @Override
    public void onReplyCreated() {
        if (view != null) {
            // Runs only with a view attached, because the reply added to the document here must be
            // shown as a card with its edit options.
            final AnnotationInfo note = model.getRootNote();
            note.states = collectReplyActionsForEdit();
            view.updateCard(note, true);
        }
    }

    @NonNull
    Set<ReplyOption> collectReplyActionsForEdit() {
        // Options for reply cards: as in collectReplyActions, but delete comes together with
        // set-status; each call returns a fresh set.
        final Set<ReplyOption> replyActions = new HashSet<>();

        if (model.isReadOnly()) {
            replyActions.add(ReplyOption.SHARE);
        }

        if (!model.isStatusBoxVisible()) {
            replyActions.add(ReplyOption.DELETE);
            replyActions.add(ReplyOption.SET_STATUS);
        }

        return replyActions;
    }

    @NonNull
    @Override
    public PageState getState() {
        return getPresenterState();
    }

    @SuppressLint("CheckResult")
    @Override
    public void subscribe(@NonNull final NoteEditorView view, @Nullable NoteSelectionState state) {
        // We have a ref cycle here, make sure we clear the view on detach!
        this.view = view;

        // Set presenter before doing anything else.
        this.view.setPresenter(this);

        // Fetch annotation info needed for UI preparation.
        final AnnotationInfo inputNote = model.getNote();
        // The edited note gets options without delete.
        inputNote.states = collectReplyActions();

        // Update the title of the NoteEditorView.
        final String title = inputNote.subject;
        // A null or empty subject falls back to the generic note title resource.
        if (TextUtils.isEmpty(title)) {
            // show "Note" in the overlay title
            view.setToolbarTitle(R.string.pspdf__annotation_type_note);
        } else {
            view.setToolbarTitle(title);
        }

        // Configure the toolbar items and the style box.
        view.setToolbarItemVisibility(NoteToolbarAction.DELETE, model.isEditable());
        // Undo and redo are always displayed, whatever the model says.
        view.setToolbarItemDisplayed(NoteToolbarAction.UNDO);
        view.setToolbarItemDisplayed(NoteToolbarAction.REDO);
        view.setStyleBoxDisplayed(model.isReplyBoxVisible());
        view.setStyleBoxPickerColors(model.getStatusColors());
        // The add-reply box appears exactly when the status box is hidden.
        view.setAddNewReplyBoxDisplayed(!model.isStatusBoxVisible());

        final String noteIconName = inputNote.iconName;
        // Icon, color and label are preselected only when the note has an icon name; the color is
        // matched against the status colors.
        if (noteIconName != null) {
            int textResId = AnnotationUtils.getNoteIconStringResource(noteIconName);
            // Preselect the icon and color of the note, if an icon is set.
            view.setStyleBoxSelectedIcon(noteIconName);
            view.setStyleBoxSelectedColor(findColorOption(inputNote.color));
            view.setStyleBoxText(textResId);
        }

        // Applied without animation for the first display.
        applyColorTheme(model.getStatusBarColor(), false);

        // Add the starting annotation to the replies list and load all item replies.
        final List<NoteReplyItem> items = new ArrayList<>();
        items.add(inputNote);

        // Replies are loaded only when the model's reply check passes; otherwise only the edited
        // note is shown.
        if (model.isSelected()) {
            // The callbacks run on the main thread because they update the view; on a load error
            // only the edited note is shown, flagged by its contents alone.
            model.loadNotes().observeOn(AndroidSchedulers.mainThread()).subscribe(replies -> {
                // Add reply status actions for all the replies.
                final Set<ReplyOption> collectedReplyActions = collectReplyActionsForEdit();
                for (AnnotationInfo item : replies) {
                    // All replies share the same option set instance.
                    item.states = collectedReplyActions;
                }

                // Add all replies to the list of items.
                items.addAll(replies);

                // Show the cards; the flag is set when the note has no contents and no replies.
                view.setCards(items, TextUtils.isEmpty(inputNote.contents) && replies.size() == 0);
            }, throwable -> view.setCards(items, TextUtils.isEmpty(inputNote.contents)));
        } else {
            // The flag is true when the edited note has no contents.
            view.setCards(items, TextUtils.isEmpty(inputNote.contents));
        }

        // A passed state reopens the style box and sets its expansion from the state's selection
        // flag.
        if (state != null) {
            view.showStyleBox();
            view.setStyleBoxExpanded(state.isSelectionEnabled());
        }
    }

    public boolean getName() {
        // Reports whether a view is currently attached.
        return view != null;
    }

    @Override
    public void unsubscribe() {
        if (view != null) {
            // Every AnnotationInfo card is written back, unchanged ones included; other card item
            // types are skipped.
            if (!isSubscribed) {
                // Save the current state of all note cards.
                final List<NoteReplyItem> currentDrawables = view.getNoteEditorCardItems();
                final List<AnnotationInfo> currentNotes = new ArrayList<>();
                for (NoteReplyItem item : currentDrawables) {
                    if (item instanceof AnnotationInfo) {
                        currentNotes.add((AnnotationInfo) item);
                    }
                }
                model.setNotes(currentNotes);
            }

            // Clears the reference in both directions before dropping the view.
            view.setPresenter(null);
            view = null;
            isSubscribed = false;
        }
    }

    private void applyColorTheme(@ColorInt int primaryColor, boolean animate) {
        // Apply color theme now that it's set.
        if (view != null) {
            // The toolbar uses the color lightened by 0.2 with a contrasting foreground, while the
            // content and status bar use the color itself.
            view.setToolbarColor(ColorContrastUtils.lightenColor(primaryColor, 0.2f), animate);
            view.setForegroundColor(primaryColor, animate);
            view.setToolbarForegroundColor(ColorContrastUtils.getContrastingColor(primaryColor));
            view.setStatusBarColor(primaryColor);
        }
    }

    @Override
    public void showToolbarItem(@NonNull int action) {
        // Only the delete action has an effect here: it hides the keyboard.
        if (action == NoteToolbarAction.DELETE && view != null) {
            view.hideKeyboard();
        }
    }

    @Override
    public void setReplyStatus(@NonNull final NoteReplyItem item, @NonNull final ReplyStatus status) {
        final AuthorState state;
        // Maps each reply status to the author state of the same name; any other value becomes a
        // null state.
        switch (status) {
            case ACCEPTED:
                state = AuthorState.ACCEPTED;
                break;
            case CANCELLED:
                state = AuthorState.CANCELLED;
                break;
            case COMPLETED:
                state = AuthorState.COMPLETED;
                break;
            case NONE:
                state = AuthorState.NONE;
                break;
            case REJECTED:
                state = AuthorState.REJECTED;
                break;
            default:
                state = null;
        }

        // The item is cast to AnnotationInfo; the change is authored by the current creator at the
        // current time.
        model.applyStateChange((AnnotationInfo) item, new AnnotationStateChange(model.getTitle(), state,
                Calendar.getInstance().getTime()));

        if (view != null) {
            // Re-adds the card so the view can show the review summary the model just recomputed.
            view.addCard(item);
        }
    }

    @Override
    public void onStyleBoxIconSelected(@NonNull StyleBoxIcon styleBoxIcon) {
        if (view != null) {
            // Update the style box UI with the new selected option.
            view.setStyleBoxSelectedIcon(styleBoxIcon.getName());
            // Label text follows the selected icon's name.
            view.setStyleBoxText(AnnotationUtils.getNoteIconStringResource(styleBoxIcon.getName()));
            view.scrollToBottom();
            view.finishEditing();
        }

        // Partially update the note with the new icon.
        final AnnotationInfo item = model.getNote();
        item.iconName = styleBoxIcon.getName();
        model.updateNote(item);
    }

    @Override
    public void onStyleBoxColorSelected(@NonNull ColorWithLabel style) {
        // Unlike icon selection, nothing is saved when no view is attached.
        if (view == null) {
            return;
        }
        view.scrollToBottom();
        view.finishEditing();

        final int color = style.color;
        view.setStyleBoxSelectedColor(style);
        // The theme change is animated here, unlike the initial theme in subscribe.
        applyColorTheme(color, true);

        // Partially update the note with the new color.
        final AnnotationInfo item = model.getNote();
        item.color = style.color;
        model.updateNote(item);
    }

    @Override
    public void onReplyOptionSelected(@NonNull NoteReplyItem drawable, @NonNull ReplyOption option) {
        if (option == ReplyOption.DELETE) {
            // Removed from the document first; its card is dropped only if a view is attached.
            model.removeNote((AnnotationInfo) drawable);
            if (view != null) {
                view.removeCard(drawable);
            }
        } else if (option == ReplyOption.SHARE) {
            if (view != null) {
                // Share the reply's contents.
                final String content = drawable.getContents();
                // Null contents are shown as an empty string.
                view.showMessage(content == null ? "" : content);
            }
        } else if (option == ReplyOption.SET_STATUS) {
            if (view != null) {
                view.showReply(drawable);
            }
        }
    }

    @Override
    public void onReplyClicked(@NonNull NoteReplyItem item) {
        // Sets the expanded flag to the inverse of the editable flag, so a non-editable item is
        // expanded, then re-adds its card.
        item.setExpanded(!item.isEditable());
        if (view != null) {
            view.addCard(item);
        }
    }
}
