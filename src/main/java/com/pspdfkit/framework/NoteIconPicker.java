/*
 * Holds the state of a note style box: a fixed list of twelve named icons, the colors offered, the
 * chosen icon and color, the current style name and whether the box is expanded. setIconName picks
 * the selected icon by matching names in the fixed list. setSelectedIcon only stores the style
 * name text that getCurrentStyleName returns. The two are kept apart, and neither updates the
 * other. Colors are whatever list setColors last stored, and the list is empty until then.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Style box item holding the available note icons and colors.
 */
public final class NoteIconPicker implements NoteStyleBoxItem {
    
    /**
     * Shared by every instance; getIcons returns this array itself rather than a copy.
     */
    private static final StyleBoxIcon[] iconTypes = new StyleBoxIcon[] {
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Comment"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("RightPointer"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("RightArrow"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Check"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Circle"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Cross"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Insert"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("NewParagraph"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Note"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Paragraph"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Help"),
            new NoteEditorContract.NoteEditorItemContract.NoteStyleBoxIconItem("Star"),
    };
    
    @NonNull
    @Override
    public StyleBoxIcon[] getIcons() {
        return iconTypes;
    }

    @NonNull
    @Override
    public List<NoteEditorContract.NoteEditorItemContract.ColorWithLabel> getColors() {
        return states;
    }
    
    @NonNull
    private List<NoteEditorContract.NoteEditorItemContract.ColorWithLabel> states = Collections.emptyList();
    
    @Nullable
    private StyleBoxIcon selectedIcon;
    /**
     * Null until setStyleColor is called.
     */
    private NoteEditorContract.NoteEditorItemContract.ColorWithLabel selectedState;
    private boolean selected = false;

    @Override
    public boolean isExpanded() {
        return selected;
    }

    @Nullable
    @Override
    public StyleBoxIcon getSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public NoteEditorContract.NoteEditorItemContract.ColorWithLabel getSelectedColor() {
        return selectedState;
    }

    @NonNull
    @Override
    public String getCurrentStyleName() {
        return text;
    }

    @Override
    public void setStyleExpanded(boolean expanded) {
        selected = expanded;
    }

    @Override
    public void setSelectedIcon(@NonNull String iconName) {
        text = iconName;
    }

    @Override
    public void setStyleColor(@NonNull NoteEditorContract.NoteEditorItemContract.ColorWithLabel color) {
        selectedState = color;
    }

    @NonNull
    private String text = "";

    @Override
    public void setColors(List<NoteEditorContract.NoteEditorItemContract.ColorWithLabel> availableColors) {
        states = availableColors;
    }

    @Override
    public void setIconName(@Nullable String iconName) {
        // Scans the whole array without stopping, so with duplicate names the last match wins; a
        // name that matches no entry leaves the selection null, clearing any earlier one.
        StyleBoxIcon selected = null;
        for (StyleBoxIcon icon : iconTypes) {
            if (icon.getName().equals(iconName)) {
                selected = icon;
            }
        }
        selectedIcon = selected;
    }
}
