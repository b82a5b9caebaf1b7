// Stand-in for the PDF SDK's NativeFileResourceInformation, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

import java.util.Date;

/** Name, size, description and dates of a file stored with an annotation. */
public final class NativeFileResourceInformation {
    @Nullable final String mFileName;
    @Nullable final Long mFileSize;
    @Nullable final Date mModificationDate;
    @Nullable final String mFileDescription;
    @Nullable final Date mCreationDate;

    public NativeFileResourceInformation(@Nullable String fileName, @Nullable Long fileSize, @Nullable Date modificationDate,
                                         @Nullable String fileDescription, @Nullable Date creationDate) {
        this.mFileName = fileName;
        this.mFileSize = fileSize;
        this.mModificationDate = modificationDate;
        this.mFileDescription = fileDescription;
        this.mCreationDate = creationDate;
    }
}
