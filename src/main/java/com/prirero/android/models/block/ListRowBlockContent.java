/*
 * Content strings for one row of a list block: a subtitle and a right-hand image URI, read from
 * "subtitle" and "right_image_uri". Equality and hashing extend the parent content's with both
 * fields, using null-tolerant comparisons.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ListRowBlockContent extends BlockContent {
    private static final long serialVersionUID = -8042751380221070836L;
    private String subtitleText;
    private String rightImageUri;

    @JsonProperty("subtitle")
    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    @JsonProperty("right_image_uri")
    public void setRightImageUri(String rightImageUri) {
        this.rightImageUri = rightImageUri;
    }

    public String getRightImageUri() {
        return rightImageUri;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact same class is required, so no subclass instance is ever equal to a
        // ListRowBlockContent.
        if (obj == null || ListRowBlockContent.class != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ListRowBlockContent that = (ListRowBlockContent) obj;

        if (!Objects.equal(getSubtitleText(), that.getSubtitleText())) return false;
        if (!Objects.equal(getRightImageUri(), that.getRightImageUri())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The parent hash is combined with both fields in the order equals checks them, so equal
        // objects hash alike.
        return Objects.hashCode(super.hashCode(), getSubtitleText(), getRightImageUri());
    }
}
