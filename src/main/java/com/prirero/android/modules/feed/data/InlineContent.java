/*
 * Content of an inline (nested) feed item, with avatar, message, nesting level, image and video
 * URLs and their aspect ratios. It extends BaseFeedContent directly, so it has no attachments,
 * channel or full-text flag. equals and hashCode are value-based over its own fields and the
 * inherited base fields.
 */
package com.prirero.android.modules.feed.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class InlineContent extends BaseFeedContent {

    private static final long serialVersionUID = 9023964618967967040L;

    @JsonProperty("avatar_url")
    private String avatarUrl;

    @JsonProperty("message")
    private String message;

    @JsonProperty("level")
    private int level = 1;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty(value = "video_url")
    private String videoUrl;

    @JsonProperty(value = "image_aspect_ratio")
    private double imageAspectRatio;

    @JsonProperty(value = "video_aspect_ratio")
    private double videoAspectRatio;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getImageAspectRatio() {
        return imageAspectRatio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public double getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * A URL of "" counts as no video, the same as null.
     */
    public boolean isVideoContent() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match; instances of other BaseFeedContent types are never equal to this one.
        if (o == null || InlineContent.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        InlineContent that = (InlineContent) o;
        // Inherited base fields such as time, links, inline blocks and previous page are compared
        // here directly. Doubles use ==, so a NaN ratio never matches.
        return getLevel() == that.getLevel() &&
                getImageAspectRatio() == that.getImageAspectRatio() &&
                Objects.equal(getAvatarUrl(), that.getAvatarUrl()) &&
                Objects.equal(getTime(), that.getTime()) &&
                Objects.equal(getMessage(), that.getMessage()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getImageUrl(), that.getImageUrl()) &&
                Objects.equal(getVideoUrl(), that.getVideoUrl()) &&
                getVideoAspectRatio() == that.getVideoAspectRatio();
    }

    @Override
    public int hashCode() {
        // Omits the video fields that equals compares; hashing fewer fields keeps equal objects
        // with equal hashes.
        return Objects.hashCode(super.hashCode(), getAvatarUrl(), getTime(), getMessage(), getLinks(), getInlineBlocks(), getPreviousPage(), getLevel(), getImageUrl(), getImageAspectRatio());
    }

}
