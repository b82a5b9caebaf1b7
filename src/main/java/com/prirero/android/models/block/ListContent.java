/*
 * Content strings for a list block: a title image URI and the right button label, read from
 * "title_image_uri" and "right_button". Equality and hashing extend the parent content's with both
 * fields, using null-tolerant comparisons.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class ListContent extends BlockContent {
    private static final long serialVersionUID = 545444096939083601L;
    private String titleImageUri;
    private String rightButtonText;

    @JsonProperty("title_image_uri")
    public void setTitleImageUri(String titleImageUri) {
        this.titleImageUri = titleImageUri;
    }

    @JsonProperty("right_button")
    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public String getTitleImageUri() {
        return titleImageUri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact same class is required, so no subclass instance is ever equal to a
        // ListContent.
        if (obj == null || ListContent.class != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ListContent that = (ListContent) obj;

        if (!Objects.equal(getTitleImageUri(), that.getTitleImageUri())) return false;
        if (!Objects.equal(getRightButtonText(), that.getRightButtonText())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The parent hash is combined with both fields in the order equals checks them, so equal
        // objects hash alike.
        return Objects.hashCode(super.hashCode(), getTitleImageUri(), getRightButtonText());
    }
}
