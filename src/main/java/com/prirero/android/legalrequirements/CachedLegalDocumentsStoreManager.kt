/*
 * Keeps cached legal-document data in one KeyValueDb named CachedLegalDocuments: ETags keyed by
 * file name, PDF link arrays keyed by branding name and HTML documents keyed by their URL. Each
 * getter turns a KeyValueDbException from the read into an empty value instead of throwing, and
 * clear removes all three kinds at once.
 */
package com.prirero.android.legalrequirements

import com.prirero.android.api.KeyValueDb
import com.prirero.android.api.KeyValueDb.KeyValueDbException
import com.prirero.android.legalrequirements.data.CachedLegalDocumentLink
import com.prirero.android.legalrequirements.data.CachedLegalPdfLink

/*
	A class that stores cached legal documents into a local database.
 */
class CachedLegalDocumentsStoreManager {

	private var localDb: KeyValueDb

	init {
		localDb = KeyValueDb(CACHED_LEGAL_DOCUMENT_DB_NAME)
	}

	companion object {
		const val CACHED_LEGAL_DOCUMENT_DB_NAME = "CachedLegalDocuments"
	}

	fun clear() {
		localDb.deleteAll()
	}

	// <<<<<<<<<    MANAGEMENT OF ETAG    >>>>>>>>>

	fun storeETag(fileName: String, eTag: String) {
		localDb.put(fileName, eTag)
	}

	fun getETag(fileName: String): String {
		val eTag: String
		try {
			eTag = localDb.get(fileName)
		} catch (e: KeyValueDbException) {
			return ""
		}
		return eTag
	}

	// <<<<<<<<<    MANAGEMENT OF PDF LINKS    >>>>>>>>>

	fun storePdfLinks(brandingName: String, cachedLegalPdfLinks: Array<CachedLegalPdfLink>) {
		localDb.put(brandingName, cachedLegalPdfLinks)
	}

	fun getPdfLinks(brandingName: String): Array<CachedLegalPdfLink> {
		val cachedLegalPdfLinks: Array<CachedLegalPdfLink>
		try {
			cachedLegalPdfLinks = localDb.getArray(brandingName, CachedLegalPdfLink::class.java) as Array<CachedLegalPdfLink>
		} catch (e: KeyValueDbException) {
			return arrayOf()
		}
		return cachedLegalPdfLinks
	}

	// <<<<<<<<<    MANAGEMENT OF HTML DOCUMENTS    >>>>>>>>>

	fun storeHtmlDocument(cachedLegalDocumentLink: CachedLegalDocumentLink) {
		// The document's own url is the key, so storing another document with the same url
		// replaces it, and getHtmlDocument(url) reads it back.
		localDb.put(cachedLegalDocumentLink.url, cachedLegalDocumentLink)
	}

	fun getHtmlDocument(url: String): CachedLegalDocumentLink {
		val documentLink: CachedLegalDocumentLink
		try {
			documentLink = localDb.get(url, CachedLegalDocumentLink::class.java) as CachedLegalDocumentLink
		} catch (e: KeyValueDbException) {
			// The fallback has an empty url and an empty list, so callers can check the url to
			// spot a failed read.
			return CachedLegalDocumentLink("", arrayListOf())
		}
		return documentLink
	}
}
