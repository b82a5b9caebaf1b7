// Stand-in for the PDF SDK's ContextualToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Toolbar of a special mode (annotation creation, editing, text selection), shown by a ToolbarCoordinatorLayout. */
public class ContextualToolbar<T> extends LinearLayout {

    @Nullable private T controller;

    public ContextualToolbar(@NonNull Context context) {
        this(context, null);
    }

    public ContextualToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Binds the controller of the mode the toolbar acts on. */
    public void bindController(@NonNull T controller) {
        this.controller = controller;
    }

    public void unbindController() {
        controller = null;
    }

    @Nullable
    public T getController() {
        return controller;
    }

    public boolean isControllerBound() {
        return controller != null;
    }
}
