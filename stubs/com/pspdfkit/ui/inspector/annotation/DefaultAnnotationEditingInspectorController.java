// Stand-in for the PDF SDK's DefaultAnnotationEditingInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/**
 * Shows the property inspector of the annotation editing mode in the coordinator layout. The
 * stand-in inspector has no property rows (no defaults are wired to it), so it is empty.
 */
public class DefaultAnnotationEditingInspectorController implements AnnotationEditingInspectorController {

    @NonNull private final PropertyInspectorCoordinatorLayout coordinatorLayout;
    @NonNull private final PropertyInspector inspector;
    @Nullable private AnnotationEditingController controller;

    public DefaultAnnotationEditingInspectorController(@NonNull Context context, @NonNull PropertyInspectorCoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
        this.inspector = new PropertyInspector(context);
    }

    @Override
    public void bindAnnotationEditingController(@NonNull AnnotationEditingController controller) {
        this.controller = controller;
    }

    @Override
    public void unbindAnnotationEditingController() {
        coordinatorLayout.hideInspector();
        controller = null;
    }

    @Override
    public boolean hasAnnotationInspector() {
        return controller != null && inspector.getInspectorViewCount() > 0;
    }

    @Override
    public void toggleAnnotationInspector(boolean animate) {
        if (coordinatorLayout.isInspectorVisible()) {
            coordinatorLayout.hideInspector();
        } else if (hasAnnotationInspector()) {
            coordinatorLayout.showInspector(inspector);
        }
    }
}
