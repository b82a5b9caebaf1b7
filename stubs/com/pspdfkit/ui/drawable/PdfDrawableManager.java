// Stand-in for the PDF SDK's PdfDrawableManager, which is not served: only the members the tree calls.
package com.pspdfkit.ui.drawable;

import androidx.annotation.NonNull;

/** Holds the drawable providers of a document view. */
public interface PdfDrawableManager {

    void addDrawableProvider(@NonNull PdfDrawableProvider drawableProvider);

    void removeDrawableProvider(@NonNull PdfDrawableProvider drawableProvider);
}
