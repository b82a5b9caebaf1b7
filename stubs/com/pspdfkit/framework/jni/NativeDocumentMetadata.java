// Stand-in for the PDF SDK's NativeDocumentMetadata, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The info dictionary and XMP metadata of a document, per document provider. Without the PDF core
 * nothing is read from a file: values set here are kept in memory.
 */
public final class NativeDocumentMetadata {
    @NonNull private final Map<Integer, Map<String, NativePDFObject>> pdfValues = new HashMap<>();
    @NonNull private final Map<Integer, Map<String, NativeXMPMetadataRecord>> xmpValues = new HashMap<>();

    private NativeDocumentMetadata() {
    }

    @NonNull
    public static NativeDocumentMetadata create(@NonNull NativeDocument document) {
        return new NativeDocumentMetadata();
    }

    @NonNull
    private <T> Map<String, T> of(@NonNull Map<Integer, Map<String, T>> values, int documentProviderIndex) {
        Map<String, T> map = values.get(documentProviderIndex);
        if (map == null) {
            map = new HashMap<>();
            values.put(documentProviderIndex, map);
        }
        return map;
    }

    @Nullable
    public synchronized NativePDFObject getFromPDF(@NonNull String key, int documentProviderIndex) {
        return of(pdfValues, documentProviderIndex).get(key);
    }

    public synchronized void setInPDF(@NonNull String key, @Nullable NativePDFObject value, int documentProviderIndex) {
        if (value == null) {
            of(pdfValues, documentProviderIndex).remove(key);
        } else {
            of(pdfValues, documentProviderIndex).put(key, value);
        }
    }

    @NonNull
    public synchronized ArrayList<String> getTopLevelKeysFromPDF(int documentProviderIndex) {
        return new ArrayList<>(of(pdfValues, documentProviderIndex).keySet());
    }

    @Nullable
    public synchronized NativeXMPMetadataRecord getFromXMP(@NonNull String key, @NonNull String namespace, int documentProviderIndex) {
        return of(xmpValues, documentProviderIndex).get(namespace + key);
    }

    public synchronized void setInXMP(@NonNull String key, @NonNull NativeXMPMetadataRecord record, @NonNull String namespace,
                                      @NonNull String namespacePrefix, int documentProviderIndex) {
        of(xmpValues, documentProviderIndex).put(namespace + key, record);
    }
}
