package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeDocumentMetadata

/**
 * Shared base for document metadata. It holds the native handle, a cache of metadata strings and a
 * dirty flag. Flag access is guarded by this object's monitor.
 */
internal abstract class BaseDocumentMetadata(
    document: InternalDocument,

    /** Indicates if the user is allowed to change the metadata. */
    protected val writable: Boolean
) {
    /** Object that interfaces with the shared library provided by the JNI bridge.  */
    protected val nativeMetadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)

    /** Metadata dictionary cache.  */
    @JvmField
    protected val metadata: MutableMap<String, String> = document.nativeDocument.metadata

    /** true, if the metadata have been changed via a set() call since they were last saved  */
    protected var unsavedChanges: Boolean = false

    /**
     * Marks the document metadata as saved.
     */
    fun markSaved() {
        // Synchronized so that it does not interleave with a set() call that is marking the
        // metadata dirty.
        synchronized(this) { unsavedChanges = false }
    }

    /** true if the metadata have unsaved changes.  */
    fun hasUnsavedChanges(): Boolean {
        synchronized(this) { return unsavedChanges }
    }
}
