// Stand-in for the PDF SDK's ActionMenu, which is not served: only the members the tree calls.
package com.pspdfkit.ui.actionmenu;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A menu of actions shown as a bottom sheet; it follows the activity across configuration changes. */
public class ActionMenu {

    @NonNull private final List<ActionMenuItem> menuItems = new ArrayList<>();
    @Nullable private Context context;

    public ActionMenu(@NonNull Context context) {
        this.context = context;
    }

    public void addMenuItem(@NonNull ActionMenuItem item) {
        menuItems.add(item);
    }

    @NonNull
    public List<ActionMenuItem> getMenuItems() {
        return Collections.unmodifiableList(menuItems);
    }

    /** Attaches the menu to a (new) context. */
    public void onAttach(@NonNull Context context) {
        this.context = context;
    }

    public void onDetach() {
        context = null;
    }

    @Nullable
    public Context getContext() {
        return context;
    }
}
