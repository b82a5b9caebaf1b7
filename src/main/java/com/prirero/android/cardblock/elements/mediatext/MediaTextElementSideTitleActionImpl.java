/*
 * Jackson binds the side title's "params" object as a raw JsonNode tree and "path" as a string.
 * The view reads both through the MediaTextSideTitleAction interface.
 */
package com.prirero.android.cardblock.elements.mediatext;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementContract.MediaTextSideTitleAction;

public class MediaTextElementSideTitleActionImpl implements MediaTextSideTitleAction {

    /**
     * Any JSON shape is accepted here; the receiver has to read the tree itself.
     */
    @JsonProperty("params")
    private JsonNode params;

    @JsonProperty("path")
    private String path;

    @Override
    public JsonNode getActionParams() {
        return params;
    }

    @Override
    public String getActionPath() {
        return path;
    }

}
