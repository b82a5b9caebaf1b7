/*
 * Pairs a native document data object with a native data store; only the data is exposed, while
 * the private store reference is held for as long as the holder is.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDocumentData;
import com.pspdfkit.framework.jni.NativeDocumentDataStore;

public final class DocumentDataHolder {
    @NonNull
    public final NativeDocumentData data;
    @NonNull
    private final NativeDocumentDataStore store;

    DocumentDataHolder(@NonNull NativeDocumentDataStore store, @NonNull NativeDocumentData data) {
        this.store = store;
        this.data = data;
    }
}
