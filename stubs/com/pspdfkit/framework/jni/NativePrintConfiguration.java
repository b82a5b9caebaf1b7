// Stand-in for the PDF SDK's NativePrintConfiguration, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

/** Settings of a print run. */
public final class NativePrintConfiguration {
    @NonNull final NativeDocument document;
    @NonNull HashSet<Integer> pagesToPrint = new HashSet<>();
    int mediaWidth;
    int mediaHeight;
    int density;
    boolean monochrome;
    boolean preview;

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull HashSet<Integer> pagesToPrint) {
        this.pagesToPrint = new HashSet<>(pagesToPrint);
    }

    public void setMediaSize(int width, int height) {
        this.mediaWidth = width;
        this.mediaHeight = height;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setMonochrome(boolean monochrome) {
        this.monochrome = monochrome;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    @Nullable Object cache;

    /** The render cache the print run may reuse. */
    public void setCache(@Nullable Object cache) {
        this.cache = cache;
    }
}
