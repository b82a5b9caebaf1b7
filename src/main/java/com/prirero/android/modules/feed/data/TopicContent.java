/*
 * Content of a topic post: description, image URL, edit, like and comment permissions, liked
 * state, and like and comment counts. TopicBlockCreator reads its description, image and inherited
 * fields to fill a topic row.
 */
package com.prirero.android.modules.feed.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class TopicContent extends TopLevelFeedContent {

    @JsonProperty(value = "description")
    private String description;

    @JsonProperty(value = "image_url")
    private String imageUrl;

    @JsonProperty(value = "can_edit")
    private boolean canEdit;

    @JsonProperty(value = "can_like")
    private boolean canLike;

    @JsonProperty(value = "can_comment")
    private boolean canComment;

    @JsonProperty(value = "liked")
    private boolean isLiked;

    /**
     * The counts default to 0 when the JSON omits them.
     */
    @JsonProperty(value = "likes_count")
    private int likesCount;

    @JsonProperty(value = "comments_count")
    private int commentsCount;

    public String getDescription() {
        return description;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    /**
     * Backed by the JSON key "liked".
     */
    public boolean isLiked() {
        return isLiked;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanLike() {
        return canLike;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, consistent with the runtime class check in
        // TopLevelFeedContent.equals.
        if (o == null || TopicContent.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TopicContent that = (TopicContent) o;
        // Adds the inherited aspect ratios and video URL, which the parent's equals skips. A NaN
        // ratio never compares equal under ==.
        return getLikesCount() == that.getLikesCount() &&
                getCommentsCount() == that.getCommentsCount() &&
                isLiked() == that.isLiked() &&
                isCanEdit() == that.isCanEdit() &&
                isCanLike() == that.isCanLike() &&
                isCanComment() == that.isCanComment() &&
                getImageAspectRatio() == that.getImageAspectRatio() &&
                Objects.equal(getDescription(), that.getDescription()) &&
                Objects.equal(getImageUrl(), that.getImageUrl()) &&
                Objects.equal(getVideoUrl(), that.getVideoUrl()) &&
                getVideoAspectRatio() == that.getVideoAspectRatio();
    }

    @Override
    public int hashCode() {
        // Leaves out the video fields compared in equals; since every hashed value is compared,
        // equal objects still hash equal.
        return Objects.hashCode(super.hashCode(), getDescription(), getImageUrl(), getLikesCount(), getCommentsCount()
                , isLiked(), isCanEdit(), isCanLike(), isCanComment(), getImageAspectRatio());
    }

}
