/*
 * Holds one navigation trigger read from JSON: the raw "event" string and a "target" string.
 * Jackson fills only the annotated fields, and getType turns the stored string into a NavEventType
 * each time it is called.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.io.Serializable;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class NavEvent implements Serializable {
    private static final long serialVersionUID = -6640642579511973754L;

    public enum NavEventType {
        Scan("scan"),
        Tap("tap"),
        LastPageTap("last_page_tap"),
        PhotoTaken("photo_taken"),
        PhotoEdited("photo_edited"),
        Success("success"),
        Fail("fail"),
        CLOSE("close"),
        REFRESH("refresh"),
        Unknown("");

        private final String event;

        NavEventType(String event) {
            this.event = event;
        }

        /**
         * The match ignores case, so "PHOTO_TAKEN" gives PhotoTaken, but "PhotoTaken" gives
         * Unknown because the underscore is missing. A null or unmatched string also gives
         * Unknown.
         */
        public static NavEventType fromString(String event) {
            if (event != null) {
                for (NavEventType navEventType : NavEventType.values()) {
                    if (event.equalsIgnoreCase(navEventType.event)) {
                        return navEventType;
                    }
                }
            }
            return Unknown;
        }
    }

    @JsonProperty("event")
    String event;

    @JsonProperty("target")
    String target;

    public String getTarget() {
        return target;
    }

    /**
     * The raw string stays as it is in the field, so an unrecognised value is kept and written
     * back unchanged.
     */
    public NavEventType getType() {
        return NavEventType.fromString(event);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("event", event)
                .add("target", target)
                .toString();
    }
}
