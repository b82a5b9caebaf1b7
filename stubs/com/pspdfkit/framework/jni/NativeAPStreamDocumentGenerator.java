// Stand-in for the PDF SDK's NativeAPStreamDocumentGenerator, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/** Makes appearance streams for the core. */
public abstract class NativeAPStreamDocumentGenerator {
    public abstract NativeAPStreamResult generateAPStream(@NonNull NativeAnnotation annotation,
                                                          @NonNull EnumSet<NativeAPStreamGenerationOptions> options);

    public abstract boolean shouldUseApstreamDocumentGenerator(@NonNull NativeAnnotation annotation);
}
