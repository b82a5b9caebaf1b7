// Stand-in for the PDF SDK's EmbeddedFilesProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.files;

import androidx.annotation.NonNull;

import io.reactivex.Maybe;

/** Gives access to the files embedded in a document. */
public interface EmbeddedFilesProvider {

    /** The embedded file with the name; file annotations are searched too when asked. */
    @NonNull
    Maybe<EmbeddedFile> getEmbeddedFileWithFileNameAsync(@NonNull String fileName, boolean includeFileAnnotations);
}
