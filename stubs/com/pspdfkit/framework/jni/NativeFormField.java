// Stand-in for the PDF SDK's NativeFormField, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import java.util.List;
import java.util.ArrayList;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

/** A core form field. */
public class NativeFormField {
    @NonNull private final NativeFormType type;

    protected NativeFormField(@NonNull NativeFormType type) {
        this.type = type;
    }

    @NonNull
    public NativeFormType getType() {
        return type;
    }

    @NonNull
    public String getFullyQualifiedName() {
        // Always empty in this stub; the real field returns its fully qualified name.
        return "";
    }

    @NonNull
    public List<Integer> getWidgetAnnotationIds() {
        return new ArrayList<>();
    }

    /** Page of the widget annotation with the given id, or null when unknown. */
    @Nullable
    public Integer getPageForAnnotation(int annotationId) {
        return null;
    }
}
