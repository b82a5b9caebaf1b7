/*
 * Select block content mapped by Jackson from placeholder, list_title and items; absent fields
 * default to empty strings or an empty list.
 */
package com.prirero.android.models.block.common.select.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.block.BlockContent

data class SelectContent(
        @JsonProperty("placeholder")
        val placeHolder: String = "",
        @JsonProperty("list_title")
        val listTitle: String = "",
        @JsonProperty("items")
        val items: List<SelectableContent> = ArrayList()
) : BlockContent()
