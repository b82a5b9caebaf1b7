// Stand-in for the PDF SDK's ActionAccessors, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.AnnotationReference;

import java.util.List;

/** Package access to action internals for the SDK. */
public final class ActionAccessors {
    private ActionAccessors() {
    }

    @NonNull
    public static List<AnnotationReference> getAnnotationReferences(@NonNull HideAction action) {
        return action.annotationReferences;
    }

    @NonNull
    public static HideAction createHideAction(@NonNull List<AnnotationReference> references, boolean hide, @Nullable List<Action> subActions) {
        return new HideAction(references, hide, subActions);
    }
}
