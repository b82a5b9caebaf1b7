// Stand-in for the PDF SDK's PrintOptionsProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

/** Supplies print options so that printing needs no dialog. */
public interface PrintOptionsProvider {
    @Nullable
    PrintOptions createPrintOptions(@NonNull PdfDocument document, int currentPage);
}
