/*
 * Sets up an existing AppCompat toolbar for the note editor in its constructor, then turns its
 * clicks into listener calls. Setup inflates the editor menu and tints the navigation icon white,
 * using the toolbar's own icon or a default back arrow. It then adds elevation on Lollipop and
 * later, installs the click listeners, and replaces the undo, redo and delete icons with themed
 * ones from AnnotationToolbarIcons. The click handler maps menu item ids to NoteToolbarAction
 * ints, and findItemForAction maps those ints back to menu items, so both directions must agree
 * with the menu resource.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Manages the toolbar for the note editor.
 * Allows the user to undo/redo changes and to delete the note.
 */
public final class NoteEditorToolbar {

    /**
     * Receives the toolbar's input; actions arrive as NoteToolbarAction int constants.
     */
    public interface NoteToolbarListener {
        /**
         * Fired when the back navigation button is clicked.
         */
        void onNavigationClicked();

        /**
         * Fired whenever an action is selected from the toolbar.
         */
        void onActionSelected(@NonNull int action);
    }

    @NonNull public final Toolbar toolbar;
    @NonNull
    private final NoteToolbarListener listener;

    public NoteEditorToolbar(@NonNull Toolbar toolbar, @NonNull NoteToolbarListener listener) {
        this.toolbar = toolbar;
        this.listener = listener;

        // Must come before the icon setup below, since findItemForAction looks up items in this
        // menu.
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor_toolbar);

        // Use the toolbar's navigation icon, or fall back to the default back arrow.
        Drawable toolbarNavigationIcon = toolbar.getNavigationIcon();
        // A navigation icon already set on the toolbar, for example from its layout, is kept and
        // only tinted.
        if (toolbarNavigationIcon == null) {
            toolbarNavigationIcon = ContextCompat.getDrawable(toolbar.getContext(), R.drawable.pspdf__ic_arrow_back);
        }
        toolbarNavigationIcon = DrawableTintHelper.tintDrawable(toolbarNavigationIcon, Color.WHITE);
        toolbar.setNavigationIcon(toolbarNavigationIcon);

        // Adds elevation to the toolbar to make sure it looks like a toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View.setElevation exists only from Lollipop on, so older devices get no elevation.
            toolbar.setElevation(toolbar.getResources().getDimension(R.dimen.pspdf__toolbar_elevation));
        }

        // Set the listeners.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onNavigationClicked();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // An item id other than these three triggers no listener call, yet the click is
                // still consumed.
                if (itemId == R.id.pspdf__note_editor_toolbar_item_undo) {
                    listener.onActionSelected(NoteEditorContract.NoteEditorView.NoteToolbarAction.UNDO);
                } else if (itemId == R.id.pspdf__note_editor_toolbar_item_redo) {
                    listener.onActionSelected(NoteEditorContract.NoteEditorView.NoteToolbarAction.REDO);
                } else if (itemId == R.id.pspdf__note_editor_toolbar_item_delete) {
                    listener.onActionSelected(NoteEditorContract.NoteEditorView.NoteToolbarAction.DELETE);
                }

                // Returning true consumes the click event.
                return true;
            }
        });

        // Icons are resolved with the toolbar's context, so its theme decides any overrides.
        final AnnotationToolbarIcons toolbarIcons = new AnnotationToolbarIcons(toolbar.getContext());
        MenuItem item = findItemForAction(NoteEditorContract.NoteEditorView.NoteToolbarAction.UNDO);
        // Each item is null-checked, so a menu without that id is left unchanged.
        if (item != null) item.setIcon(toolbarIcons.undoIcon);

        item = findItemForAction(NoteEditorContract.NoteEditorView.NoteToolbarAction.REDO);
        if (item != null) item.setIcon(toolbarIcons.redoIcon);

        item = findItemForAction(NoteEditorContract.NoteEditorView.NoteToolbarAction.DELETE);
        if (item != null) item.setIcon(toolbarIcons.deleteIcon);
    }

    @Nullable
    public final MenuItem findItemForAction(@NonNull int action) {
        Menu menu = toolbar.getMenu();
        switch (action) {
            case NoteEditorContract.NoteEditorView.NoteToolbarAction.UNDO: return menu.findItem(R.id.pspdf__note_editor_toolbar_item_undo);
            case NoteEditorContract.NoteEditorView.NoteToolbarAction.REDO: return menu.findItem(R.id.pspdf__note_editor_toolbar_item_redo);
            case NoteEditorContract.NoteEditorView.NoteToolbarAction.DELETE: return menu.findItem(R.id.pspdf__note_editor_toolbar_item_delete);
            default: return null;
        }
    }
}
