/*
 * Holds the feed fields shared by all feed content types: nested inline blocks, links, a
 * previous-page map and a time string, all filled from JSON by Jackson.
 */
package com.prirero.android.modules.feed.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.LinkedText;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.modules.feed.InlineBlockInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFeedContent extends BlockContent {

    /**
     * Starts as an empty list so callers get a non-null list when the JSON omits the key; the
     * other fields stay null.
     */
    @JsonProperty("inline_blocks")
    private List<InlineBlockInfo> inlineBlocks = new ArrayList<>();

    @JsonProperty("links")
    private List<LinkedText> links;

    @JsonProperty("previous_page")
    private Map<String, Object> previousPage;

    @JsonProperty("time")
    private String time;

    public List<InlineBlockInfo> getInlineBlocks() {
        return inlineBlocks;
    }

    public List<LinkedText> getLinks() {
        return links;
    }

    public Map<String, Object> getPreviousPage() {
        return previousPage;
    }

    public String getTime() {
        return time;
    }
}
