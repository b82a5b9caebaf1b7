package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Nav document of a single row (a header, a spot or a replier list): it renders through its row
 * inflater and may ask for a fixed row height, in density-independent pixels. Rows are read
 * without a type discriminator: their "navtype" names no page type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RowNavDoc extends RenderableNavDoc {
    private static final long serialVersionUID = 2710545338105736613L;

    /**
     * Zero or less keeps the inflated view's own height.
     */
    @JsonProperty("height")
    private int rowHeight;

    /**
     * In dp, not pixels; a missing "height" reads as 0, which keeps the view's own height.
     */
    public int getRowHeight() {
        return rowHeight;
    }
}
