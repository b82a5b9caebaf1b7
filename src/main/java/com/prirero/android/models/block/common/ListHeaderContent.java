/*
 * Header block content that adds an optional subtitle read from the "subtitle" key; Jackson writes
 * the private field directly since there is no setter. Equality and hash extend the parent's with
 * the subtitle.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

public class ListHeaderContent extends BlockContent {
    private static final long serialVersionUID = -6936443535893175633L;

    @JsonProperty("subtitle")
    private String subtitle;

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || o.getClass() != ListHeaderContent.class) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        ListHeaderContent that = (ListHeaderContent) o;

        // Objects.equal treats two null subtitles as equal, so headers without subtitles compare
        // by the parent's fields alone.
        return Objects.equal(subtitle, that.subtitle);
    }

    @Override public int hashCode() {
        return Objects.hashCode(super.hashCode(), subtitle);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

}
