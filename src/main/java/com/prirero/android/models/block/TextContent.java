/*
 * Text block content that Jackson fills from the "subtitle", "body" and three image-URI keys, on
 * top of the BlockContent fields. equals and hashCode extend the parent's versions with all five
 * fields, so two contents match only when their base parts and every field agree.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class TextContent extends BlockContent {


    private static final long serialVersionUID = -7074093169539544539L;

    private String subtitleText;
    private String bodyText;
    private String titleImageUri;
    private String leftImageUri;
    private String rightImageUri;

    public TextContent() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact class must match, so an instance of a subclass never equals a TextContent.
        if (o == null || TextContent.class != o.getClass())
            return false;
        // Base fields are compared first; a difference there ends the check.
        if (!super.equals(o)) return false;
        TextContent that = (TextContent) o;
        // Objects.equal counts two nulls as equal, so fields missing from the JSON on both sides
        // still match.
        return Objects.equal(getBodyText(), that.getBodyText())
                && Objects.equal(getSubtitleText(), that.getSubtitleText())
                && Objects.equal(getTitleImageUri(), that.getTitleImageUri())
                && Objects.equal(getLeftImageUri(), that.getLeftImageUri())
                && Objects.equal(getRightImageUri(), that.getRightImageUri());
    }

    public String getBodyText() {
        return this.bodyText;
    }

    public String getLeftImageUri() {
        return this.leftImageUri;
    }

    public String getRightImageUri() {
        return this.rightImageUri;
    }

    public String getSubtitleText() {
        return this.subtitleText;
    }

    public String getTitleImageUri() {
        return this.titleImageUri;
    }

    @Override
    public int hashCode() {
        // Hashes the parent hash with the same five fields that equals compares, so equal contents
        // get equal hashes.
        return Objects.hashCode(super.hashCode(), getBodyText(), getSubtitleText(), getTitleImageUri(), getLeftImageUri(), getRightImageUri());
    }

    /**
     * Each setter binds one snake_case JSON key; the getters carry no annotation.
     */
    @JsonProperty("body")
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @JsonProperty("left_image_uri")
    public void setLeftImageUri(String leftImageUri) {
        this.leftImageUri = leftImageUri;
    }

    @JsonProperty("right_image_uri")
    public void setRightImageUri(String rightImageUri) {
        this.rightImageUri = rightImageUri;
    }

    @JsonProperty("subtitle")
    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    @JsonProperty("title_image_uri")
    public void setTitleImageUri(String titleImageUri) {
        this.titleImageUri = titleImageUri;
    }

}
