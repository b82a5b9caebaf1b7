/*
 * Holds the content of an attachment block: a URL, camera and gallery icon URLs, three remove
 * labels, a video length limit and the accepted media types, all filled by Jackson through the
 * annotated setters and fields. equals and hashCode build on the parent's result and add the URL,
 * both icon URLs and the general remove label; the photo and video labels, videoMaxLength and
 * supportedTypes do not take part in either.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.Getter;

public class AttachmentContent extends BlockContent {

    /**
     * Value videoMaxLength keeps when the payload has no "video_max_length" key.
     */
    private static final int DEFAULT_MAX_VIDEO_LENGTH_SEC = 15;

    /**
     * The media type strings that supportedTypes may hold.
     */
    public static final String IMAGE_MEDIA_TYPE = "image";
    public static final String VIDEO_MEDIA_TYPE = "video";

    private static final long serialVersionUID = 5484107651145753207L;

    private String mCameraIconUrl;
    private String mGalleryIconUrl;
    private String mUrl;

    /**
     * The three remove labels start as empty strings rather than null, so their getters return ""
     * when the payload omits the key; an explicit JSON null still reaches the setter and stores
     * null.
     */
    @Getter
    private String removeLabel = "";

    @Getter
    private String removePhotoLabel = "";
    @Getter
    private String removeVideoLabel = "";

    @Getter
    @JsonProperty("video_max_length")
    private int videoMaxLength = DEFAULT_MAX_VIDEO_LENGTH_SEC;

    /**
     * Defaults to a mutable list holding only "image", so unless the payload sends
     * "supported_types" with "video", video is not among the accepted types.
     */
    @JsonProperty("supported_types")
    @Getter
    private ArrayList<String> supportedTypes = new ArrayList<>(Arrays.asList(IMAGE_MEDIA_TYPE));

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact class rather than instanceof, so an instance of any subclass is never
        // equal to an AttachmentContent and equals stays symmetric.
        if (o == null || o.getClass() != AttachmentContent.class) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        AttachmentContent that = (AttachmentContent) o;

        return Objects.equal(mUrl, that.mUrl) &&
                Objects.equal(mCameraIconUrl, that.mCameraIconUrl) &&
                Objects.equal(mGalleryIconUrl, that.mGalleryIconUrl) &&
                Objects.equal(removeLabel, that.removeLabel);

    }

    @Override public int hashCode() {
        // Hashes the same four fields equals compares, so equal objects always get equal hashes.
        return Objects.hashCode(super.hashCode(), mUrl, mCameraIconUrl, mGalleryIconUrl, removeLabel);
    }

    public String getCameraIconUrl() {
        return mCameraIconUrl;
    }

    public String getGalleryIconUrl() {
        return mGalleryIconUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        mUrl = url;
    }

    @JsonProperty("icon_gallery")
    public void setGalleryIconUrl(String galleryIconUrl) {
        mGalleryIconUrl = galleryIconUrl;
    }

    @JsonProperty("icon_camera")
    public void setCameraIconUrl(String cameraIconUrl) {
        mCameraIconUrl = cameraIconUrl;
    }

    @JsonProperty(value="label_remove")
    public void setRemoveLabel(String label) {
        this.removeLabel = label;
    }

    @JsonProperty(value="label_remove_photo")
    public void setRemovePhotoLabel(String label) {
        this.removePhotoLabel = label;
    }

    @JsonProperty(value="label_remove_video")
    public void setRemoveVideoLabel(String label) {
        this.removeVideoLabel = label;
    }

}
