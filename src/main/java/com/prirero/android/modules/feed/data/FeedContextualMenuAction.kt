/*
 * One menu action from JSON: a label, a path and free-form params, empty when absent.
 */
package com.prirero.android.modules.feed.data

import com.fasterxml.jackson.annotation.JsonProperty

data class FeedContextualMenuAction(
    @field:JsonProperty("label") val label: String = "",
    @field:JsonProperty("params") val params: Map<String, Any> = HashMap(),
    @field:JsonProperty("path") val path: String = "",
)
