// Stand-in for the PDF SDK's OnDocumentInfoViewSaveListener, which is not served: only the members the tree calls.
package com.pspdfkit.ui.documentinfo;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

/** Hears that the changes made in the document info view were saved. */
public interface OnDocumentInfoViewSaveListener {

    void onDocumentInfoChangesSaved(@NonNull PdfDocument document);
}
