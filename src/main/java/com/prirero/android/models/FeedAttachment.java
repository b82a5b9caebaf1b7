/*
 * Serializable value object that Jackson fills from a feed attachment's action, icon_url, subtitle
 * and title keys; its fields are exposed only through getters.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FeedAttachment implements Serializable {
    private static final long serialVersionUID = -6157895356849962323L;

    @JsonProperty("action")
    AppScriptInfo action;

    @JsonProperty("icon_url")
    String iconUrl;

    @JsonProperty("subtitle")
    String subtitle;

    @JsonProperty("title")
    String title;

    public AppScriptInfo getAction() {
        return action;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
