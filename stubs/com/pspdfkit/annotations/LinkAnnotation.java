// Stand-in for the PDF SDK's LinkAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A link area with an action. */
public class LinkAnnotation extends Annotation {
    static final int KEY_ACTION = 3000;

    public LinkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public LinkAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new LinkAnnotation(getPageIndex());
    }

    @Nullable
    public Action getAction() {
        return properties.getValue(KEY_ACTION, Action.class);
    }
}
