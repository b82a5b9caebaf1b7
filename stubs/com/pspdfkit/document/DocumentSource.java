// Stand-in for the PDF SDK's DocumentSource, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

import java.io.File;

/** Where a document comes from: a file uri or a data provider, with its password and checkpoint. */
public class DocumentSource {
    @Nullable private final Uri fileUri;
    @Nullable private final DataProvider dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;
    @Nullable private final File checkpointFile;
    private final boolean checkpointAlreadyCreated;

    public DocumentSource(@NonNull Uri fileUri) {
        this(fileUri, null, null, null, null, false);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password, @Nullable String contentSignature) {
        this(fileUri, null, password, contentSignature, null, false);
    }

    public DocumentSource(@NonNull DataProvider dataProvider) {
        this(null, dataProvider, null, null, null, false);
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password, @Nullable String contentSignature) {
        this(null, dataProvider, password, contentSignature, null, false);
    }

    public DocumentSource(@Nullable Uri fileUri, @Nullable DataProvider dataProvider, @Nullable String password,
                          @Nullable String contentSignature, @Nullable File checkpointFile, boolean checkpointAlreadyCreated) {
        if (fileUri == null && dataProvider == null) {
            throw new IllegalArgumentException("A document source needs a file uri or a data provider.");
        }
        this.fileUri = fileUri;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
        this.checkpointFile = checkpointFile;
        this.checkpointAlreadyCreated = checkpointAlreadyCreated;
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }

    @Nullable
    public File getCheckpointFile() {
        return checkpointFile;
    }

    public boolean isCheckpointAlreadyCreated() {
        return checkpointAlreadyCreated;
    }

    /** True when the document is read from a uri rather than from a data provider. */
    public boolean isFileSource() {
        return fileUri != null;
    }

    @Override
    public String toString() {
        return "DocumentSource{" + (fileUri != null ? fileUri : dataProvider) + "}";
    }
}
