/*
 * Reads and writes XMP metadata entries, addressed by key and XML namespace, through the native
 * metadata object; instances are always created writable. A write wraps the string value in a
 * native record, stores it under the given namespace and prefix, and marks unsaved changes while
 * holding the object's lock.
 */
package com.pspdfkit.framework

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord

internal class PdfXmpMetadata
    (document: InternalDocument) : BaseDocumentMetadata(document, true), DocumentXmpMetadata {

    override operator fun get(key: String, xmlNamespace: String): PdfValue? {
        val record = nativeMetadata.getFromXMP(key, xmlNamespace, 0)
        return PdfValueConverter.convertXmpRecordToPdfValue(record)
    }

    override operator fun set(key: String, value: String?, namespace: String, namespacePrefix: String) {
        if (!writable) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            val record = NativeXMPMetadataRecord(value, null)
            nativeMetadata.setInXMP(key, record, namespace, namespacePrefix, 0)
            this.unsavedChanges = true
        }
    }
}
