/*
 * Jackson maps the JSON keys "html" and "pdf" to raw JsonNode trees, so their contents stay
 * untyped here.
 */
package com.prirero.android.legalrequirements.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode

data class CachedLegalDocumentsContainer(
    @JsonProperty("html") val listOfLinks: JsonNode,
    @JsonProperty("pdf") val listOfPdf: JsonNode
)
