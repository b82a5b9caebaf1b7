// Stand-in for the PDF SDK's SharingOptionsProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

/** Supplies sharing options so that sharing needs no dialog. */
public interface SharingOptionsProvider {
    @Nullable
    SharingOptions createSharingOptions(@NonNull PdfDocument document, int currentPage);
}
