/*
 * Content of a comment feed item. It adds author position, company, avatar, message and the
 * comment's own image URL to the top-level feed fields, with value-based equals and hashCode.
 */
package com.prirero.android.modules.feed.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class CommentContent extends TopLevelFeedContent {

    @JsonProperty("position")
    private String position;
    @JsonProperty("company")
    private String company;
    @JsonProperty("avatar_url")
    private String avatarUrl;
    @JsonProperty("message")
    private String message;

    @JsonProperty("image_url")
    private String commentImageUrl;

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getCommentImageUrl() {
        return commentImageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a CommentContent never equals an instance of another class,
        // including a subclass.
        if (o == null || CommentContent.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CommentContent that = (CommentContent) o;
        // Besides its own fields, it compares the inherited image and video fields that
        // TopLevelFeedContent.equals leaves out. Doubles use ==, so a NaN aspect ratio makes two
        // objects unequal.
        return super.equals(o) && getImageAspectRatio() == that.getImageAspectRatio() &&
                Objects.equal(getPosition(), that.getPosition()) &&
                Objects.equal(getCompany(), that.getCompany()) &&
                Objects.equal(getAvatarUrl(), that.getAvatarUrl()) &&
                Objects.equal(getMessage(), that.getMessage()) &&
                Objects.equal(getCommentImageUrl(), that.getCommentImageUrl()) &&
                Objects.equal(getVideoUrl(), that.getVideoUrl()) &&
                Objects.equal(getVideoAspectRatio(), that.getVideoAspectRatio());
    }

    @Override
    public int hashCode() {
        // Hashes a subset of what equals compares; every hashed value is also compared, so equal
        // objects still share a hash.
        return Objects.hashCode(super.hashCode(), getPosition(), getCompany(), getAvatarUrl(), getMessage(), getCommentImageUrl(), getImageAspectRatio());
    }

}
