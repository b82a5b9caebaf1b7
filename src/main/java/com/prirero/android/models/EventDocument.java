/*
 * Maps an event document to and from JSON through annotated accessors, since field auto-detection
 * is off. It carries a category, parent event, description map, allowed languages, a test flag and
 * an event time zone stored in JSON as its ID string.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDocument;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventDocument extends PrireRoDocument {

    private static final long serialVersionUID = -1796786884472390971L;

    private String categoryId;

    protected PrireRoEvent.EventDescriptionMap description;

    protected LinkedList<String> allowedLanguages;

    private List<Locale> allowedLocales = null;

    protected DateTimeZone eventTimeZone = null;

    private String parentEvent;

    @JsonProperty("test_event")
    public boolean isTestEvent = false;

    @JsonProperty("languages")
    public List<String> getAllowedLanguages() {
        // Returns an immutable empty list when no languages are set, never null.
        return allowedLanguages == null ? Collections.<String> emptyList() : allowedLanguages;
    }

    @JsonProperty("category_id")
    public String getCategoryId() {
        return categoryId;
    }

    @JsonProperty("description")
    public PrireRoEvent.EventDescriptionMap getDescription() {
        return description;
    }

    @JsonIgnore
    public DateTimeZone getEventTimeZone() {
        return eventTimeZone;
    }

    @JsonProperty("timezone")
    String getEventTimeZonePersistent() {
        // Writes the zone as its ID, for example "Europe/Paris", or null when no zone is set.
        return eventTimeZone != null ? eventTimeZone.getID() : null;
    }

    @JsonProperty("parent_event")
    public String getParentEvent() {
        return parentEvent;
    }

    public void setAllowedLanguages(LinkedList<String> allowedLanguages) {
        this.allowedLanguages = allowedLanguages;
    }

    public void setDescription(PrireRoEvent.EventDescriptionMap description) {
        this.description = description;
    }

    void setEventTimeZonePersistent(String timeZone) {
        // A null or empty ID leaves the current zone, null by default, unchanged; an ID Joda does
        // not know makes forID throw IllegalArgumentException.
        if (!Strings.isNullOrEmpty(timeZone)) {
            eventTimeZone = DateTimeZone.forID(timeZone);
        }
    }

    @Override
    public String toString() {
        // Prints only the time zone and the description.
        return MoreObjects.toStringHelper(this)
                .add("eventTimeZone", eventTimeZone)
                .add("description", description)
                .toString();
    }
}
