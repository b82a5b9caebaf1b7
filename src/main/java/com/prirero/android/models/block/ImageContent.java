/*
 * Holds the two strings of an image block, its image URI and content description, which Jackson
 * fills from the "image_uri" and "content_description" keys through the annotated setters.
 * Equality and hashing add these two fields to whatever the parent content already compares.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ImageContent extends BlockContent {
    private static final long serialVersionUID = -1175121611405567401L;
    private String imageUri;
    private String contentDescription;

    @JsonProperty("image_uri")
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    @JsonProperty("content_description")
    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getImageUri() {
        return imageUri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class must match rather than pass an instanceof test, so an instance of any
        // subclass is never equal to an ImageContent.
        if (obj == null || ImageContent.class != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ImageContent that = (ImageContent) obj;

        if (!Objects.equal(getImageUri(), that.getImageUri())) return false;
        if (!Objects.equal(getContentDescription(), that.getContentDescription())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The parent hash is combined with both fields, the same values equals checks, so equal
        // objects hash alike.
        return Objects.hashCode(super.hashCode(), getImageUri(), getContentDescription());
    }
}
