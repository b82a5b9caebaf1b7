/*
 * Holds one language's cached HTML for a legal document, serializable, with empty defaults.
 */
package com.prirero.android.legalrequirements.data

import java.io.Serializable

data class CachedLegalDocumentData(
    val language: String = "",
    val htmlContent: String = ""
) : Serializable
