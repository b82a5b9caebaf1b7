/*
 * Holds what an empty state block shows: the title from BlockContent and an optional image URL
 * read from the JSON key "image_url". Equality and hash cover both fields.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * Empty state content: an optional image URL above the title text.
 */
public class EmptyStateContent extends BlockContent {
    private static final long serialVersionUID = 6262370236548209519L;

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals an EmptyStateContent, even with the same title and image.
        if (obj == null || EmptyStateContent.class != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        return Objects.equal(imageUrl, ((EmptyStateContent) obj).imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), imageUrl);
    }
}
