// Stand-in for the PDF SDK's PdfDocumentLoader, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.PSPDFKit;

import java.io.IOException;

/** Opens PDF documents. The stand-in has no PDF engine, so opening always fails. */
public final class PdfDocumentLoader {

    private PdfDocumentLoader() {
    }

    /**
     * Always throws; the SDK loader opens documents.
     */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri documentUri, @Nullable String password) throws IOException {
        PSPDFKit.ensureInitialized();
        throw new IOException("No PDF engine is available to open " + documentUri);
    }
}
