// Stand-in for the PDF SDK's DataProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Source of the bytes of a PDF document that is not a plain file. */
public interface DataProvider {

    /** Total size of the data in bytes. */
    long getSize();

    /** Identifier that stays the same for the same data. */
    @NonNull
    String getUid();

    /** Reads {@code size} bytes starting at {@code offset}. */
    @NonNull
    byte[] read(long size, long offset);

    /** Frees what the provider holds; it is not read again. */
    void release();

    /** Title shown for the document, or null. */
    @Nullable
    String getTitle();
}
