// Stand-in for the PDF SDK's ToolbarCoordinatorLayout, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

/** Shows one contextual toolbar at a time at the top of the document. */
public class ToolbarCoordinatorLayout extends FrameLayout {

    @Nullable private ContextualToolbar<?> displayedToolbar;

    public ToolbarCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public ToolbarCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(R.id.pspdf__toolbar_coordinator);
        }
    }

    /** Replaces the toolbar shown (if any) with this one. */
    public void displayContextualToolbar(@NonNull ContextualToolbar<?> toolbar, boolean animate) {
        // The animate flag is ignored in this stub, unlike the SDK, which animates the toolbar
        // when it is true.
        if (displayedToolbar == toolbar) {
            return;
        }
        removeContextualToolbar(false);
        if (toolbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        addView(toolbar, params);
        displayedToolbar = toolbar;
    }

    public void removeContextualToolbar(boolean animate) {
        if (displayedToolbar != null) {
            removeView(displayedToolbar);
            displayedToolbar = null;
        }
    }

    public boolean isDisplayingContextualToolbar() {
        return displayedToolbar != null;
    }
}
