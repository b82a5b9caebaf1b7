/*
 * Extends the HTTP document with media playback data: a title, an autoplay flag and two media
 * URLs. getMediaUrl prefers the Android URL and uses the generic one only when the Android value
 * is null or empty. For example, with both set it returns media_url_android.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

public class MediaNavDoc extends HttpNavDoc {
    private static final long serialVersionUID = 4715096336117961217L;

    @JsonProperty("autoplay")
    private boolean autoPlay;

    @JsonProperty("media_title")
    private String mediaTitle;

    @JsonProperty("media_url")
    private String mediaUrl;

    @JsonProperty("media_url_android")
    private String mediaUrlAndroid;

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaUrl() {
        return Strings.isNullOrEmpty(mediaUrlAndroid) ? mediaUrl : mediaUrlAndroid;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
