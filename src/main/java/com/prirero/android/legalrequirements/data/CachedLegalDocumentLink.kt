/*
 * Pairs a document URL with its cached HTML in each language; serializable for storage or passing.
 */
package com.prirero.android.legalrequirements.data

import java.io.Serializable

data class CachedLegalDocumentLink(
    val url: String = "",
    val htmlDataTranslations: List<CachedLegalDocumentData> = ArrayList()
) : Serializable
