// Stand-in for the PDF SDK's AppearanceStreamGenerator, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.appearance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.providers.DataProvider;

import java.util.EnumSet;

/** Makes the appearance stream (a PDF) of annotations it accepts. */
public interface AppearanceStreamGenerator {
    /** Options of a generation request; same order as NativeAPStreamGenerationOptions. */
    enum AppearanceStreamGenerationOptions {
        USE_APSTREAM_FOR_PREVIEW
    }

    boolean shouldUseGeneratorForAnnotation(@NonNull Annotation annotation);

    @Nullable
    DataProvider getDataProviderForAnnotation(@NonNull Annotation annotation, @NonNull EnumSet<AppearanceStreamGenerationOptions> options);
}
