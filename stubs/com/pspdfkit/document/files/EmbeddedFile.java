// Stand-in for the PDF SDK's EmbeddedFile, which is not served: only the members the tree calls.
package com.pspdfkit.document.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A file embedded in a document (as attachment or file annotation), with its content. */
public class EmbeddedFile {
    @NonNull private final String fileName;
    @Nullable private final String fileDescription;
    @NonNull private final byte[] data;

    public EmbeddedFile(@NonNull String fileName, @Nullable String fileDescription, @NonNull byte[] data) {
        this.fileName = fileName;
        this.fileDescription = fileDescription;
        this.data = data.clone();
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getFileDescription() {
        return fileDescription;
    }

    public long getFileSize() {
        return data.length;
    }

    @NonNull
    public byte[] getFileData() {
        return data.clone();
    }
}
