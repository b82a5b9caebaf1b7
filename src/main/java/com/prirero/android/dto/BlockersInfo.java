/*
 * Holds a list of blockers read from JSON, each with a title, a message and two button labels.
 * Field auto-detection is off, so Jackson takes each JSON name from the @JsonProperty on a getter.
 * It pairs the unannotated setter with that getter through their shared bean name. The outer class
 * only wraps the list, and Blocker carries the text for each item.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is deserialization object for getting blocker information
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class BlockersInfo implements Serializable {

    private static final long serialVersionUID = -1791986332052257948L;

    /**
     * Starts as an empty list, so a response without a "blockers" key yields no blockers rather
     * than null; setBlockers can still replace it with null.
     */
    protected List<Blocker> blockers = new ArrayList<>();

    @JsonProperty("blockers")
    public List<Blocker> getBlockers() {
        return this.blockers;
    }

    public void setBlockers(List<Blocker> blockers) {
        this.blockers = blockers;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("blockers", blockers)
                .toString();
    }


    /**
     * Binding for one entry of the "blockers" array; its keys are title, message, next_button and
     * cancel_button, taken from the getters below.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Blocker implements Serializable {

        private static final long serialVersionUID = 670085871194704492L;

        String title;
        String message;

        String nextButtonText;
        String cancelButtonText;

        @JsonProperty("cancel_button")
        public String getCancelButtonText() {
            return this.cancelButtonText;
        }

        @JsonProperty("message")
        public String getMessage() {
            return this.message;
        }

        @JsonProperty("next_button")
        public String getNextButtonText() {
            return this.nextButtonText;
        }

        @JsonProperty("title")
        public String getTitle() {
            return this.title;
        }

        public void setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNextButtonText(String nextButtonText) {
            this.nextButtonText = nextButtonText;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Prints only title and message; the two button labels are left out.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("title", title)
                    .add("message", message)
                    .toString();
        }

    }
}
