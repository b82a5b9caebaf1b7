/*
 * Binds a feed contextual menu from JSON: its actions, icon URL and dismiss label, all defaulting
 * to empty.
 */
package com.prirero.android.modules.feed.data

import com.fasterxml.jackson.annotation.JsonProperty

data class FeedContextualMenu(
    @field:JsonProperty("actions") val actions: List<FeedContextualMenuAction> = emptyList(),
    @field:JsonProperty("icon_url") val iconUrl: String = "",
    @field:JsonProperty("dismiss_label") val dismissLabel: String = "",
)
