// Stand-in for the PDF SDK's EmbeddedFileSource, which is not served: only the members the tree calls.
package com.pspdfkit.document.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/** A file to embed: its data, name, size (-1 when unknown) and description. */
public class EmbeddedFileSource {
    @NonNull private final DataProvider dataProvider;
    @NonNull private final String fileName;
    @Nullable private final String fileDescription;

    public EmbeddedFileSource(@NonNull DataProvider dataProvider, @NonNull String fileName, @Nullable String fileDescription) {
        this.dataProvider = dataProvider;
        this.fileName = fileName;
        this.fileDescription = fileDescription;
    }

    @NonNull
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }

    /** The size in bytes, or -1 when the provider does not know it. */
    public long getFileSize() {
        long size = dataProvider.getSize();
        return size >= 0 ? size : -1L;
    }

    @Nullable
    public String getFileDescription() {
        return fileDescription;
    }
}
