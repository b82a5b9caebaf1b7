/*
 * Holds one language's PDF URL; serializable, and both fields default to empty strings.
 */
package com.prirero.android.legalrequirements.data

import java.io.Serializable

data class CachedLegalPdfLink(
    val language: String = "",
    val pdfUrl: String = ""
) : Serializable
