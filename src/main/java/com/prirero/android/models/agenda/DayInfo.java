/*
 * Serializable JSON model for one agenda day, holding its display fields (date number, weekday,
 * month and accessibility label), a timestamp and a raw pagination map. A day counts as enabled
 * unless the JSON sets "enabled" to false, because the field starts as true and a missing property
 * leaves it unchanged.
 */
package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

public class DayInfo implements Serializable {

    private static final long serialVersionUID = 8008118295198765335L;

    @JsonProperty("enabled")
    private boolean enabled = true;

    @JsonProperty("date")
    private int date;

    @JsonProperty("day_of_week")
    private String dayOfWeek;

    @JsonProperty("month")
    private String month;

    @JsonProperty("accessibility_label")
    private String accessibilityText;

    @JsonProperty("page")
    private HashMap<String, Object> paginationInfo;

    @JsonProperty("timestamp")
    private long timestamp;

    public String getAccessibilityText() {
        return accessibilityText;
    }

    public int getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getMonth() {
        return month;
    }

    public HashMap<String, Object> getPaginationInfo() {
        return paginationInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
