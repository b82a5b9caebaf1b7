// Stand-in for the PDF SDK's HideAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.AnnotationReference;

import java.util.ArrayList;
import java.util.List;

/** Hides or shows annotations. */
public class HideAction extends Action {
    @NonNull final List<AnnotationReference> annotationReferences;
    private final boolean hide;

    HideAction(@NonNull List<AnnotationReference> annotationReferences, boolean hide, @Nullable List<Action> subActions) {
        super(subActions);
        this.annotationReferences = new ArrayList<>(annotationReferences);
        this.hide = hide;
    }

    public boolean shouldHide() {
        return hide;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.HIDE;
    }
}
