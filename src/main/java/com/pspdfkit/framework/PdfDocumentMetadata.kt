/*
 * Reads and writes a PDF document's metadata entries through the native metadata object set up by
 * BaseDocumentMetadata. The typed getters for the eight standard keys read the cached string map,
 * while get and getMetadata query the native document directly. Every write goes through set,
 * which pushes the value to the native document, mirrors standard keys into the cache so the
 * getters see the new value, and flags unsaved changes under the same lock markSaved uses.
 */
package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.framework.jni.NativeDateUtilities
import java.util.Arrays
import java.util.Date

/**
 * Implementation of [DocumentPdfMetadata].
 */
internal class PdfDocumentMetadata
/**
 * Instantiates a new instance of [PdfDocumentMetadata].

 * @param writable Indicates if the caller intends to modify the document metadata.
 */
    (document: InternalDocument, writable: Boolean) : BaseDocumentMetadata(document, writable), DocumentPdfMetadata {

    // Served from the cached string map rather than the native document; set keeps this entry in
    // sync after each write.
    override fun getTitle(): String? {
        return metadata[STANDARD_KEY_TITLE]
    }

    override fun setTitle(title: String?) {
        set(STANDARD_KEY_TITLE, title?.run { PdfValue(this) })
    }

    override fun getAuthor(): String? {
        return metadata[STANDARD_KEY_AUTHOR]
    }

    override fun setAuthor(author: String?) {
        set(STANDARD_KEY_AUTHOR, author?.run { PdfValue(this) })
    }

    override fun getSubject(): String? {
        return metadata[STANDARD_KEY_SUBJECT]
    }

    override fun setSubject(subject: String?) {
        set(STANDARD_KEY_SUBJECT, subject?.run { PdfValue(this) })
    }

    override fun getKeywords(): List<String>? {
        // Splits the stored string on commas, trimming whitespace around each, and skips empty
        // pieces, so "a , b,,c" yields [a, b, c]; a missing key gives null.
        val keywords = metadata[STANDARD_KEY_KEYWORDS] ?: return null
        val keywordList = ArrayList<String>()

        keywords.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            if (!TextUtils.isEmpty(it)) {
                keywordList.add(it)
            }
        }
        // An empty stored string gives null, but a string made only of separators, such as " , ",
        // gives an empty list.
        return if (keywords.isEmpty()) null else keywordList // no keywords
    }

    // A null or empty list removes the entry; otherwise non-empty items are joined with commas and
    // no spaces, so [a, b] is stored as "a,b".
    override fun setKeywords(keywords: List<String>?) {
        if (keywords == null || keywords.isEmpty()) {
            set(STANDARD_KEY_KEYWORDS, null)
        } else {
            val joinedKeywords = StringBuilder()
            for (i in keywords.indices) {
                if (!TextUtils.isEmpty(keywords[i])) {
                    joinedKeywords.append(keywords[i])
                    if (i < keywords.size - 1) {
                        joinedKeywords.append(",")
                    }
                }
            }
            set(STANDARD_KEY_KEYWORDS, PdfValue(joinedKeywords.toString()))
        }
    }

    override fun getCreator(): String? {
        return metadata[STANDARD_KEY_CREATOR]
    }

    override fun setCreator(creator: String?) {
        set(STANDARD_KEY_CREATOR, creator?.run { PdfValue(this) })
    }

    override fun getProducer(): String? {
        return metadata[STANDARD_KEY_PRODUCER]
    }

    override fun setProducer(producer: String?) {
        set(STANDARD_KEY_PRODUCER, producer?.run { PdfValue(this) })
    }

    // The cache holds the date as a string; the native utility parses it back into a Date.
    override fun getCreationDate(): Date? {
        val dateString = metadata[STANDARD_KEY_CREATION_DATE]
        return dateString?.run { NativeDateUtilities.stringToPdfDate(this) }
    }

    // Null removes the entry; a date is first formatted into its PDF string form by the native
    // utility.
    override fun setCreationDate(creationDate: Date?) {
        set(STANDARD_KEY_CREATION_DATE,
                if (creationDate != null) PdfValue(NativeDateUtilities.pdfDateToString(creationDate)) else null)
    }

    override fun getModificationDate(): Date? {
        val dateString = metadata[STANDARD_KEY_MODIFICATION_DATE]
        return dateString?.run { NativeDateUtilities.stringToPdfDate(this) }
    }

    override fun setModificationDate(modificationDate: Date?) {
        set(STANDARD_KEY_MODIFICATION_DATE,
                if (modificationDate != null) PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)) else null)
    }

    // Bypasses the cache and reads any key from the native document, so custom keys written
    // through set are visible here.
    override operator fun get(key: String): PdfValue? {
        val nativeValue = nativeMetadata.getFromPDF(key, 0)
        return PdfValueConverter.convertNativeToPdfValue(nativeValue)
    }

    override operator fun set(key: String, value: PdfValue?) {
        // Throws UnsupportedOperationException when the instance was created read-only; the check
        // runs before the lock is taken.
        if (!writable) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        // Locks on this, the same monitor markSaved and hasUnsavedChanges use, so the native write
        // and the unsaved flag change together.
        synchronized(this) {
            val nativeValue = PdfValueConverter.convertPdfValueToNative(value)
            nativeMetadata.setInPDF(key, nativeValue, 0)
            // Only the standard keys are mirrored into the cache, since only they have typed
            // getters; a null value drops the cached entry.
            if (STANDARD_KEYS.contains(key)) {
                if (value != null) {
                    metadata[key] = value.string
                } else {
                    metadata.remove(key)
                }
            }

            // Set for every write, including removals; only markSaved clears it.
            this.unsavedChanges = true
        }
    }

    // Builds a new map from the native top-level keys while holding the lock; keys whose value the
    // converter maps to null are left out.
    override fun getMetadata(): Map<String, PdfValue> {
        synchronized(this) {
            val output = HashMap<String, PdfValue>()
            val keyArray = nativeMetadata.getTopLevelKeysFromPDF(0)
            for (key in keyArray) {
                val nativeValue = nativeMetadata.getFromPDF(key, 0)
                val value = PdfValueConverter.convertNativeToPdfValue(nativeValue) ?: continue
                output.put(key, value)
            }
            return output
        }
    }

    companion object {

        private const val STANDARD_KEY_TITLE = "Title"
        private const val STANDARD_KEY_AUTHOR = "Author"
        private const val STANDARD_KEY_SUBJECT = "Subject"
        private const val STANDARD_KEY_KEYWORDS = "Keywords"
        private const val STANDARD_KEY_CREATOR = "Creator"
        private const val STANDARD_KEY_PRODUCER = "Producer"
        private const val STANDARD_KEY_CREATION_DATE = "CreationDate"
        private const val STANDARD_KEY_MODIFICATION_DATE = "ModDate"

        /**
         * Keys whose values set also copies into the cached map read by the typed getters.
         */
        private val STANDARD_KEYS = Arrays.asList(STANDARD_KEY_TITLE, STANDARD_KEY_AUTHOR, STANDARD_KEY_SUBJECT,
                STANDARD_KEY_KEYWORDS, STANDARD_KEY_CREATOR, STANDARD_KEY_PRODUCER, STANDARD_KEY_CREATION_DATE,
                STANDARD_KEY_MODIFICATION_DATE)
    }
}
