// Stand-in for the PDF SDK's PropertyInspectorCoordinatorLayout, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Hosts one property inspector at a time at the bottom of the document. */
public class PropertyInspectorCoordinatorLayout extends FrameLayout {

    @Nullable private PropertyInspector inspector;

    public PropertyInspectorCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public PropertyInspectorCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public PropertyInspector getInspector() {
        return inspector;
    }

    public boolean isInspectorVisible() {
        return inspector != null && inspector.getVisibility() == View.VISIBLE;
    }

    public void showInspector(@NonNull PropertyInspector newInspector) {
        if (inspector != newInspector) {
            hideInspector();
            if (newInspector.getParent() instanceof ViewGroup) {
                ((ViewGroup) newInspector.getParent()).removeView(newInspector);
            }
            addView(newInspector, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            inspector = newInspector;
        }
        newInspector.setVisibility(View.VISIBLE);
    }

    public void hideInspector() {
        if (inspector != null) {
            removeView(inspector);
            inspector = null;
        }
    }
}
