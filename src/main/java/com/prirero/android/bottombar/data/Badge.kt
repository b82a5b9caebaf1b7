/*
 * Holds one bottom-bar badge read from JSON by Jackson, with keys such as "ds" mapped to fields;
 * only badge has no default value.
 */
package com.prirero.android.bottombar.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.DataSource

data class Badge(
    @JsonProperty("ds")
    val dataSource: DataSource? = null,

    @JsonProperty("title")
    val title: String = "",

    @JsonProperty("icon")
    val icon: String = "",

    @JsonProperty("badge")
    val badge: Int,

    @JsonProperty("display_empty_badge")
    val displayEmptyBadge: Boolean = false
)
