// Stand-in for the PDF SDK's PdfDocument, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.List;

/** A loaded PDF document. The implementation is the SDK's internal document class. */
public interface PdfDocument {

    @IntRange(from = 0)
    int getPageCount();

    @NonNull
    Size getPageSize(@IntRange(from = 0) int pageIndex);

    @NonNull
    String getPageText(@IntRange(from = 0) int pageIndex);

    @Nullable
    String getTitle();

    @NonNull
    List<OutlineElement> getOutline();

    @NonNull
    AnnotationProvider getAnnotationProvider();

    @NonNull
    EmbeddedFilesProvider getEmbeddedFilesProvider();

    @NonNull
    DocumentPdfMetadata getPdfMetadata();

    boolean hasPermission(@NonNull DocumentPermissions permission);

    /** True when the document has changes that are not saved. */
    boolean wasModified();

    /** Saves the document when it was modified; returns whether it was saved. */
    boolean saveIfModified() throws IOException;
}
