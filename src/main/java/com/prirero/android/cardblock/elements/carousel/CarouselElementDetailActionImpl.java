/*
 * Jackson-bound action read from the path and params keys, with params kept as a raw JsonNode tree
 * so its shape is not fixed here.
 */
package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class CarouselElementDetailActionImpl implements CarouselElementContract.CarouselDetailAction {

    @JsonProperty("path")
    private String path;

    @JsonProperty("params")
    private JsonNode params;

    @Override
    public JsonNode getActionParams() {
        return params;
    }

    @Override
    public String getActionPath() {
        return path;
    }
}
