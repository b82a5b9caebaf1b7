// Stand-in for the PDF SDK's NativeFormField, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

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
}
