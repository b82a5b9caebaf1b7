/*
 * A PrireRoDocument holding a local notification: title, subtitle, URLs, owner, status, notify
 * date and timestamp, plus replication and type markers. Every accessor here is marked
 * @JsonIgnore, so in this class only the annotated fields carry JSON names, such as fp_owner for
 * the owner field. New instances start with fp_repl set to safe and fp_type set to
 * local_notification.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.List;

public class LocalNotificationDocument extends PrireRoDocument {

    private static final String TAG = LocalNotificationDocument.class.getSimpleName();

    private static final long serialVersionUID = 2874890083994729243L;

    @JsonProperty("fp_repl")
    String fpRepl = "safe";

    @JsonProperty("fp_type")
    String fpType = "local_notification";

    /**
     * Stored as an int, like timestamp; nothing here sets a unit or a default other than zero.
     */
    @JsonProperty("notify_date")
    int notifyDate;

    @JsonProperty("fp_owner")
    String owner;

    @JsonProperty("status")
    String status;

    @JsonProperty("subtitle")
    String subtitle;

    @JsonProperty("timestamp")
    int timestamp;

    @JsonProperty("title")
    String title;

    @JsonProperty("urls")
    List<String> urls;


    /**
     * Reads the owner field, whose setter is setOwner rather than setFpOwner.
     */
    @JsonIgnore
    public String getFpOwner() {
        return owner;
    }

    @JsonIgnore
    public String getFpRepl() {
        return fpRepl;
    }

    @JsonIgnore
    public String getFpType() {
        return fpType;
    }

    @JsonIgnore
    public int getNotifyDate() {
        return notifyDate;
    }

    @JsonIgnore
    public String getStatus() {
        return status;
    }

    @JsonIgnore
    public String getSubtitle() {
        return subtitle;
    }

    @JsonIgnore
    public int getTimestamp() {
        return timestamp;
    }

    @JsonIgnore
    public String getTitle() {
        return title;
    }

    @JsonIgnore
    public List<String> getUrls() {
        return urls;
    }

    /**
     * Overwrites the safe value set when the object is created.
     */
    @JsonIgnore
    public void setFpRepl(String fpRepl) {
        this.fpRepl = fpRepl;
    }

    /**
     * Overwrites the local_notification value set when the object is created.
     */
    @JsonIgnore
    public void setFpType(String fpType) {
        this.fpType = fpType;
    }

    @JsonIgnore
    public void setNotifyDate(int notifyDate) {
        this.notifyDate = notifyDate;
    }

    @JsonIgnore
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @JsonIgnore
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonIgnore
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @JsonIgnore
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @JsonIgnore
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonIgnore
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

}
