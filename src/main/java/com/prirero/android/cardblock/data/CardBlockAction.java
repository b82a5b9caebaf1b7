/*
 * Action attached to a card and read from JSON: a script path and its params, kept as a raw JSON
 * tree so params of any shape pass through.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class CardBlockAction {

    @JsonProperty("path")
    private String path;

    @JsonProperty("params")
    private JsonNode params;

    public CardBlockAction() {}

    public JsonNode getActionParams() {
        return params;
    }

    public String getActionPath() {
        return path;
    }

}
