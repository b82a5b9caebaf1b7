// Stand-in for the PDF SDK's DefaultAnnotationCreationInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

/**
 * Shows the property inspector of the annotation creation mode in the coordinator layout. The
 * stand-in inspector has no property rows (no defaults are wired to it), so it is empty.
 */
public class DefaultAnnotationCreationInspectorController implements AnnotationCreationInspectorController {

    @NonNull private final PropertyInspectorCoordinatorLayout coordinatorLayout;
    @NonNull private final PropertyInspector inspector;
    @Nullable private AnnotationCreationController controller;

    public DefaultAnnotationCreationInspectorController(@NonNull Context context, @NonNull PropertyInspectorCoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
        this.inspector = new PropertyInspector(context);
    }

    @Override
    public void bindAnnotationCreationController(@NonNull AnnotationCreationController controller) {
        this.controller = controller;
    }

    @Override
    public void unbindAnnotationCreationController() {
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
