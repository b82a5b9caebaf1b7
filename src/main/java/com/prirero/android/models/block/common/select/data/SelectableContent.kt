/*
 * One selectable entry mapped by Jackson; absent fields default to empty, and an empty icon_url
 * hides the row's image.
 */
package com.prirero.android.models.block.common.select.data

import com.fasterxml.jackson.annotation.JsonProperty

data class SelectableContent(
        @JsonProperty("id")
        val id: String = "",
        @JsonProperty("icon_url")
        val iconUrl: String = "",
        @JsonProperty("title")
        val title: String = ""
)
