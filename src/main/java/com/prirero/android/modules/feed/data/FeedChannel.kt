package com.prirero.android.modules.feed.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Defaults let Jackson build a channel when either key is absent, giving empty strings.
 */
data class FeedChannel(
    @JsonProperty("preposition") val preposition: String = "",
    @JsonProperty("name") val name: String = "",
)
