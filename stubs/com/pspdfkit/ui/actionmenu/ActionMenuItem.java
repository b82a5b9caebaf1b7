// Stand-in for the PDF SDK's ActionMenuItem, which is not served: only the members the tree calls.
package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** One entry of an action menu: label, icon and whether it can be picked. */
public class ActionMenuItem {
    @IdRes private final int itemId;
    @NonNull private final String label;
    @Nullable private final Drawable icon;
    private boolean enabled = true;

    public ActionMenuItem(@IdRes int itemId, @Nullable Drawable icon, @NonNull String label) {
        this.itemId = itemId;
        this.icon = icon;
        this.label = label;
    }

    @IdRes
    public int getItemId() {
        return itemId;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
