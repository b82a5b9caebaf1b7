/*
 * Feed channel preposition and name bound from JSON; absent keys stay empty strings.
 */
package com.prirero.android.modules.feed.data

import com.fasterxml.jackson.annotation.JsonProperty

data class FeedChannel(
    @field:JsonProperty("preposition") val preposition: String = "",
    @field:JsonProperty("name") val name: String = "",
)
