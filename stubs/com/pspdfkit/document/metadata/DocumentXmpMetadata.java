// Stand-in for the PDF SDK's DocumentXmpMetadata, which is not served: only the members the tree calls.
package com.pspdfkit.document.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfValue;

/** The XMP metadata of a PDF. */
public interface DocumentXmpMetadata {

    @Nullable PdfValue get(@NonNull String key, @NonNull String xmlNamespace);

    void set(@NonNull String key, @Nullable String value, @NonNull String xmlNamespace, @NonNull String namespacePrefix);
}
