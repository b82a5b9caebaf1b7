// Stand-in for the PDF SDK's PopupToolbarMenuItem, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar.popup;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/** One item of a popup toolbar: an id and a title resource. */
public class PopupToolbarMenuItem {
    @IdRes private final int id;
    @StringRes private final int title;
    private boolean enabled = true;

    public PopupToolbarMenuItem(@IdRes int id, @StringRes int title) {
        this.id = id;
        this.title = title;
    }

    @IdRes
    public int getId() {
        return id;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
