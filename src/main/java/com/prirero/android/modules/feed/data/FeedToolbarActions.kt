/*
 * Holds two AppScriptButton lists read from JSON, each empty when its key is absent.
 */
package com.prirero.android.modules.feed.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.AppScriptButton

data class FeedToolbarActions(
    @field:JsonProperty("footer_block") val footerBlock: List<AppScriptButton> = emptyList(),
    @field:JsonProperty("footer_left") val footerActions: List<AppScriptButton> = emptyList(),
)
