/*
 * Holds the fields of top-level feed items: supplementary text, attachments, full-text flag,
 * autoplay flag, feed channel, video URL and aspect ratios. Jackson fills these fields from JSON.
 * The subclasses shown build on this base: TopicContent and CommentContent. Only the full-text
 * flag can be changed after creation, through its setter.
 */
package com.prirero.android.modules.feed.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.FeedAttachment;

import java.util.List;

public abstract class TopLevelFeedContent extends BaseFeedContent {

    @JsonProperty("supplementary_text")
    private String supplementaryText;

    @JsonProperty("attachments")
    private List<FeedAttachment> attachments;

    @JsonProperty("show_full_text")
    private boolean showFullText;

    @JsonProperty(value = "autoplay_video")
    private boolean autoPlayVideo = true;

    @JsonProperty("feed")
    private FeedChannel feedChannel;

    /**
     * Fills isVideoContent: only a non-null, non-empty URL marks the item as video.
     */
    @JsonProperty(value = "video_url")
    private String videoUrl;

    @JsonProperty(value = "image_aspect_ratio")
    private double imageAspectRatio;

    @JsonProperty(value = "video_aspect_ratio")
    private double videoAspectRatio;

    public List<FeedAttachment> getAttachments() {
        return attachments;
    }

    public FeedChannel getFeedChannel() {
        return feedChannel;
    }

    public double getImageAspectRatio() {
        return imageAspectRatio;
    }

    public String getSupplementaryText() {
        return supplementaryText;
    }

    public double getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isAutoPlayVideo() {
        return autoPlayVideo;
    }

    public boolean isShowFullText() {
        return showFullText;
    }

    public boolean isVideoContent() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    /**
     * Only mutator; equals and hashCode both use this flag, so toggling it changes equality and
     * the hash of an instance held in a hash-based collection.
     */
    public void setShowFullText(boolean showFullText) {
        this.showFullText = showFullText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares runtime classes, so a TopicContent and a CommentContent are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TopLevelFeedContent that = (TopLevelFeedContent) o;
        // The feed channel, video URL and aspect ratios are not compared here; the subclasses
        // compare the media fields themselves.
        return isShowFullText() == that.isShowFullText() &&
                Objects.equal(getSupplementaryText(), that.getSupplementaryText()) &&
                Objects.equal(getAttachments(), that.getAttachments()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getTime(), that.getTime()) &&
                isAutoPlayVideo() == that.isAutoPlayVideo();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), supplementaryText, attachments,
                getLinks(), getInlineBlocks(), getPreviousPage(), isShowFullText(), getTime(), isAutoPlayVideo());
    }

}
