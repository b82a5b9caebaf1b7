/*
 * Resolves the undo, redo and delete icons for the annotation editing toolbar from the current
 * theme once, when constructed, and keeps them as drawables tinted white. A theme style named by
 * an attribute may override each icon, and a built-in drawable is used otherwise.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

final class AnnotationToolbarIcons {

    /**
     * Nullable because the drawables come from the tint helper; NoteEditorToolbar hands them
     * straight to MenuItem.setIcon.
     */
    @Nullable final Drawable undoIcon;
    @Nullable final Drawable redoIcon;
    @Nullable final Drawable deleteIcon;

    AnnotationToolbarIcons(@NonNull final Context context) {
        int undoIconRes;
        int redoIconRes;
        int deleteIconRes;

        // Initialize from the theme.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                null,
                R.styleable.pspdf__AnnotationEditingToolbarIcons,
                R.attr.pspdf__annotationEditingToolbarIconsStyle,
                0);

        // Each lookup falls back to the built-in drawable id when the theme leaves that attribute
        // unset.
        undoIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__undoIcon,
                R.drawable.pspdf__ic_undo);
        redoIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__redoIcon,
                R.drawable.pspdf__ic_redo);
        deleteIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon,
                R.drawable.pspdf__ic_delete);
        // A TypedArray must not be read after recycle, so all three ids are read before this call.
        attributes.recycle();

        // Initialize the drawables.
        undoIcon = DrawableTintHelper.loadTintedDrawable(context, undoIconRes, Color.WHITE);
        redoIcon = DrawableTintHelper.loadTintedDrawable(context, redoIconRes, Color.WHITE);
        deleteIcon = DrawableTintHelper.loadTintedDrawable(context, deleteIconRes, Color.WHITE);
    }
}
