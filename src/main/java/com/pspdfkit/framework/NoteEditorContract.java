/*
 * Declares the interfaces that split the note editor into model, view and presenter, plus the
 * small value types they exchange. A presenter is given its view through subscribe and let go
 * through unsubscribe, and the view exposes setters for cards, style box, colors, title and
 * toolbar items. The card widgets report taps, focus and style choices back through
 * NoteCardListener, while the model side loads the note thread as an RxJava Single and applies
 * edits. Toolbar actions are plain int constants, and ReplyOption and ReplyStatus tie each choice
 * to the menu, icon and string resources the view shows for it.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import io.reactivex.Single;

import java.util.List;
import java.util.Objects;

/**
 * Contract between the model, the view and the presenter of the note editor.
 */
public interface NoteEditorContract {

    /**
     * The presenter a note editor view subscribes to: it fills the view from the note model and
     * writes the user's edits back.
     */
    interface Presenter {

        void refresh();

        void onResume();

        /**
         * Discards the note being edited.
         */
        void onDiscard();

        void onReplyCreated();

        @NonNull
        PageState getState();

        /**
         * Pairs with unsubscribe. The selection state may be null; when present, it adds the
         * selection-enabled flag to the page state.
         */
        void subscribe(@NonNull NoteEditorView view, @Nullable NoteSelectionState state);

        void unsubscribe();

        /**
         * The action is one of the NoteToolbarAction constants UNDO, REDO or DELETE.
         */
        void showToolbarItem(@NonNull int action);

        /**
         * The status is one of the ReplyStatus values, including NONE to clear it.
         */
        void setReplyStatus(@NonNull NoteReplyItem reply, @NonNull NoteEditorCardsView.ReplyStatus status);

        void onStyleBoxIconSelected(@NonNull NoteStyleBoxItem.StyleBoxIcon icon);

        void onStyleBoxColorSelected(@NonNull NoteEditorItemContract.ColorWithLabel colorWithLabel);

        void onReplyOptionSelected(@NonNull NoteReplyItem reply, @NonNull NoteEditorCardsView.ReplyOption option);

        void onReplyClicked(@NonNull NoteReplyItem reply);
    }

    /**
     * A presenter that is itself the card listener, so the card widgets' listeners can call it
     * directly. It also extends StatefulReleasable, parameterised with the editor view and the
     * selection state.
     */
    interface NoteEditorPresenter extends NoteCardListener,
        StatefulReleasable<NoteEditorView, NoteSelectionState> {

        void refresh();

        void setReplyStatus(@NonNull NoteReplyItem reply, @NonNull NoteEditorCardsView.ReplyStatus status);

        void onDestroy();

        void showToolbarItem(@NonNull int action);
    }

    /**
     * Receives the events of the note editor cards.
     */
    interface NoteCardListener {
        /**
         * Called by NoteEditorFocusListener when a card's view gains focus, not when it loses it.
         */
        void onFocusGained();

        /**
         * Called by NoteEditorClickListener on a tap on a reply card.
         */
        void onReplyClicked(@NonNull NoteReplyItem reply);

        /**
         * Called from the reply options popup with DELETE, SET_STATUS or SHARE, depending on the
         * chosen menu item.
         */
        void onReplyOptionSelected(@NonNull NoteReplyItem reply, @NonNull NoteEditorCardsView.ReplyOption option);

        /**
         * Called by NoteStyleBoxClickListener on a tap on the style box.
         */
        void onStyleBoxClicked();

        void onStyleBoxColorSelected(@NonNull final NoteEditorItemContract.ColorWithLabel colorWithLabel);

        void onStyleBoxIconSelected(@NonNull final NoteStyleBoxItem.StyleBoxIcon icon);
    }

    /**
     * The whole editor screen: the card operations of NoteEditorCardsView plus keyboard,
     * scrolling, color, toolbar and message control, and it is also a Renderable.
     */
    interface NoteEditorView extends NoteEditorCardsView, Renderable {

        /**
         * Sets the presenter that's responsible for this view, or null.
         */
        void setPresenter(@Nullable Presenter presenter);

        void showKeyboard();

        void hideKeyboard();

        void scrollToBottom();

        void setStatusBarColor(@ColorInt int color);

        void setToolbarColor(@ColorInt int color, boolean animated);

        void setForegroundColor(@ColorInt int color, boolean animated);

        void setToolbarForegroundColor(@ColorInt int color);

        void setToolbarTitle(@StringRes int titleResId);

        void setToolbarTitle(@Nullable String title);

        /**
         * The action is a NoteToolbarAction constant; visible toggles that toolbar item.
         */
        void setToolbarItemVisibility(@NonNull int action, boolean visible);

        void setToolbarItemDisplayed(@NonNull int action);

        void finishEditing();

        void showReply(@NonNull NoteReplyItem newReply);

        void showMessage(@NonNull String message);

        void showStyleBox();

        /**
         * Actions of the note editor toolbar.
         */
        final class NoteToolbarAction {
            /**
             * Keeps the constants holder from being instantiated elsewhere; since the class is
             * final, only code in the same package could call this constructor.
             */
            protected NoteToolbarAction() {}

            /**
             * The undo action.
             */
            public static final int UNDO = 1;

            /**
             * The redo action.
             */
            public static final int REDO = 2;

            /**
             * The delete action.
             */
            public static final int DELETE = 3;

            /**
             * Backing array for values(), kept private so no caller can change it.
             */
            private static final int[] ALL_ACTIONS = {UNDO, REDO, DELETE};

            public static int[] values() {
                // Returns a fresh copy on each call, so a caller writing into the result cannot
                // alter the shared array; each call yields {1, 2, 3}.
                return ALL_ACTIONS.clone();
            }
        }
    }

    /**
     * A contract that's controller controling reply cards and note cards.
     */
    /* default */ interface NoteEditorCardsView {

        void setStyleBoxPickerColors(@NonNull List<NoteEditorItemContract.ColorWithLabel> colorWithLabelList);
        void setStyleBoxSelectedColor(@NonNull NoteEditorItemContract.ColorWithLabel colorWithLabel);
        void setStyleBoxSelectedIcon(@Nullable String name);
        void setStyleBoxText(@StringRes int styleBoxText);
        void setStyleBoxExpanded(boolean expand);
        void setStyleBoxDisplayed(boolean styleBoxDisplayed);
        void setAddNewReplyBoxDisplayed(boolean addNewReplyBoxDisplayed);

        /**
         * Replaces the whole card list in one call, unlike addCard, removeCard and updateCard,
         * which touch a single card.
         */
        void setCards(@NonNull List<NoteReplyItem> items, boolean scrollToBottom);
        void addCard(@NonNull NoteReplyItem item);
        void removeCard(@NonNull NoteReplyItem item);
        void updateCard(@NonNull NoteReplyItem item, boolean animated);

        boolean hasCards();
        void clearCards();

        @NonNull List<NoteReplyItem> getNoteEditorCardItems();

        /**
         * Options available for a reply, each shown as an item of the options menu.
         */
        enum ReplyOption {
            /**
             * Each menuItemId must match an item in the reply options menu resource;
             * NoteEditorOptionsClickListener looks it up to make that item visible.
             */
            SHARE(R.id.pspdf__note_editor_option_share),
            SET_STATUS(R.id.pspdf__note_editor_option_set_reply_status),
            DELETE(R.id.pspdf__note_editor_option_delete_reply);

            public final int menuItemId;

            ReplyOption(int id) {
                menuItemId = id;
            }
        }

        /**
         * Each status carries the drawable and label string resource for it; NONE pairs the clear
         * icon with the no-status label.
         */
        enum ReplyStatus {
            ACCEPTED(R.drawable.pspdf__ic_status_accepted, R.string.pspdf__reply_status_accepted),
            REJECTED(R.drawable.pspdf__ic_status_rejected, R.string.pspdf__reply_status_rejected),
            CANCELLED(R.drawable.pspdf__ic_status_cancelled, R.string.pspdf__reply_status_cancelled),
            COMPLETED(R.drawable.pspdf__ic_status_completed, R.string.pspdf__reply_status_completed),
            NONE(R.drawable.pspdf__ic_status_clear, R.string.pspdf__reply_status_none);

            @DrawableRes
            public final int iconRes;
            @StringRes
            public final int labelRes;

            ReplyStatus(@DrawableRes int iconRes, @StringRes int labelRes) {
                this.iconRes = iconRes;
                this.labelRes = labelRes;
            }
        }
    }

    /**
     * Model side of the editor: loads the note thread as an RxJava Single, exposes the root and
     * current note with their title, color and visibility flags, and applies updates, removals and
     * state changes.
     */
    interface NoteEditorItemContract {
        /**
         * Loads the initial note history.
         */
        @NonNull
        Single<List<AnnotationInfo>> loadNotes();

        /**
         * Applies a state change to the given note.
         *
         * @see AnnotationStateChange
         */
        void applyStateChange(@NonNull AnnotationInfo note, @NonNull AnnotationStateChange change);

        /**
         *
         * @return the root note
         */
        @NonNull
        AnnotationInfo getRootNote();

        /**
         * @return current note
         */
        @NonNull
        AnnotationInfo getNote();

        /**
         * @return List of {@link ColorWithLabel} objects that are offered to the user for the note's style.
         */
        List<ColorWithLabel> getStatusColors();

        /**
         * @return Current note's status color
         */
        @ColorInt
        int getStatusBarColor();

        @NonNull
        String getTitle();

        boolean isEditable();

        boolean isStatusBoxVisible();

        boolean isReplyBoxVisible();

        boolean isSelected();

        boolean isReadOnly();

        /**
         * Takes an updated note info and applies it to the model.
         */
        void updateNote(@NonNull AnnotationInfo infoCopyWithUpdatedBounds);

        /**
         * Removes the given note.
         */
        void removeNote(@NonNull AnnotationInfo updatedItem);

        /**
         * Replaces the model's list of notes with the given one.
         */
        void setNotes(@NonNull List<AnnotationInfo> note);

        /**
         * Represents a single icon in the style box.
         */
        final class NoteStyleBoxIconItem implements NoteStyleBoxItem.StyleBoxIcon {
            @NonNull
            private final String name;
            @DrawableRes
            private final int iconRes;

            /**
             * Resolves the drawable for the icon name once through AnnotationUtils, so getIconRes
             * is a plain field read.
             */
            public NoteStyleBoxIconItem(@NonNull String iconName) {
                this.iconRes = AnnotationUtils.getNoteIconResource(iconName);
                this.name = iconName;
            }

            @Override
            public final int getIconRes() {
                return iconRes;
            }

            @NonNull @Override
            public final String getName() {
                return name;
            }

            @Override
            public final boolean equals(Object obj) {
                if (this == obj) return true;
                if (!(obj instanceof NoteStyleBoxIconItem)) return false;

                final NoteStyleBoxIconItem that = (NoteStyleBoxIconItem) obj;
                // Two items are equal only when both the drawable id and the name match; these are
                // the same two fields hashCode uses.
                return iconRes == that.iconRes && Objects.equals(name, that.name);
            }

            @Override
            public final int hashCode() {
                // Hashes exactly the fields equals compares, so equal items give equal hash codes.
                return Objects.hash(iconRes, name);
            }
        }

        /**
         * Represents a single color that can be chosen from the color picker and the text that accompanies (explains) it.
         */
        final class ColorWithLabel {
            @ColorInt
            public final int color;

            @StringRes
            public final int labelRes;

            /**
             * The second argument is stored as labelRes and must be a string resource id.
             */
            public ColorWithLabel(final int color, final int textRes) {
                this.color = color;
                this.labelRes = textRes;
            }

            @Override
            @SuppressWarnings({"ConstantConditions", "SimplifiableIfStatement"})
            public final boolean equals(Object obj) {
                if (this == obj) return true;

                // An exact class check; since the class is final, this gives the same result as
                // instanceof.
                if (obj == null || getClass() != obj.getClass()) return false;
                else {
                    ColorWithLabel that = (ColorWithLabel) obj;
                    if (color != that.color) return false;
                    // Both fields must match, so the same color offered with two different labels
                    // counts as two distinct entries.
                    return labelRes == that.labelRes;
                }
            }

            @Override
            public final int hashCode() {
                // Hashes the same two fields equals compares.
                return Objects.hash(color, labelRes);
            }
        }
    }

    /**
     * Page state plus the selection flag; this is the state a presenter may receive in subscribe.
     */
    interface NoteSelectionState extends PageState {
        /**
         * @return True if annotation selection is enabled, false otherwise.
         */
        boolean isSelectionEnabled();
    }
}
