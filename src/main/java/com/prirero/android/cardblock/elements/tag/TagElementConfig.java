/*
 * Holds the settings of a tag row as read from JSON: an optional title, the list of tag items and
 * a flag that makes the row single-select. Jackson fills the private fields through the keys
 * below, and the presenter reads them through the getters.
 */
package com.prirero.android.cardblock.elements.tag;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

/**
 * This class is responsible for holding TagElement configurations from JSON
 */

public class TagElementConfig extends CardElementConfig {
    private static final String TAG_ITEMS_KEY = "items";
    private static final String TAG_SELECTABLE_KEY = "selectable";
    private static final String TITLE_KEY = "title";

    @JsonProperty(TITLE_KEY)
    private String title;

    @JsonProperty(TAG_ITEMS_KEY)
    private List<TagElementImpl> tagElements;

    @JsonProperty(TAG_SELECTABLE_KEY)
    private boolean selectable;

    public List<TagElementImpl> getTagElements() {
        return tagElements;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelectable() {
        return selectable;
    }
}
