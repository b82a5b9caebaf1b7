package com.pspdfkit.framework;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Represents a note style box.
 */
public interface NoteStyleBoxItem {

    /**
     * Represents a single icon in the style box.
     */
    interface StyleBoxIcon {
        /**
         * Each icon pairs a drawable with the name used to select it.
         */
        @DrawableRes
        int getIconRes();

        @NonNull
        String getName();
    }

    /**
     * A list of all icons the style box has to offer.
     */
    NoteStyleBoxItem.StyleBoxIcon[] getIcons();

    /**
     * A list of {@link NoteEditorContract.NoteEditorItemContract.ColorWithLabel} objects that are to be prompted to the user.
     */
    List<NoteEditorContract.NoteEditorItemContract.ColorWithLabel> getColors();

    /**
     * Use this field to change the currently chosen annotation's {@link NoteEditorContract.NoteEditorItemContract.ColorWithLabel}.
     */
    void setStyleColor(@NonNull NoteEditorContract.NoteEditorItemContract.ColorWithLabel annotationColor);

    /**
     * Sets the icon name of the currently chosen annotation.
     */
    void setIconName(@Nullable String iconName);

    @Nullable
    NoteStyleBoxItem.StyleBoxIcon getSelectedIcon();

    /**
     * Selects by name, while setIconName takes a nullable name.
     */
    void setSelectedIcon(@NonNull String icon);

    @NonNull
    String getCurrentStyleName();

    /**
     * Returns the colour currently chosen for the style.
     */
    NoteEditorContract.NoteEditorItemContract.ColorWithLabel getSelectedColor();

    /**
     * Sets whether the style box is expanded.
     */
    void setStyleExpanded(boolean keyboardVisible);

    /**
     * @returns True if the style box is currently expanded, false otherwise.
     */
    boolean isExpanded();

    /**
     * Use this method to set colors that are to be prompted to the user.
     */
    void setColors(List<NoteEditorContract.NoteEditorItemContract.ColorWithLabel> colors);
}
