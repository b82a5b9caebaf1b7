/*
 * Describes a meeting screen as a SearchOnDemandNavDoc built from nested JSON: NavDocs for the
 * duration list, start time and participants, a MeetingData block, and a MeetingActions block that
 * holds the send-button script. AvailabilityNavDoc is a NavDoc variant that reads an optional
 * start-date edit flag.
 */
package com.prirero.android.modules.meeting.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.SearchOnDemandNavDoc;

import java.io.Serializable;

/**
 * Meeting NavDoc.
 */
public class MeetingNavDoc extends SearchOnDemandNavDoc {
    private static final long serialVersionUID = 8853620265682439211L;


    /**
     * Read from the "id" key; it stays an empty string, not null, when that key is absent.
     */
    @JsonProperty("id")
    private String documentId = "";

    @JsonProperty("durations_list")
    private NavDoc durationsList;

    @JsonProperty("start_time")
    private NavDoc startTime;

    @JsonProperty("participants_list")
    private NavDoc participants;

    @JsonProperty("meeting_data")
    private MeetingData meetingData;

    @JsonProperty("actions")
    private MeetingActions actions;

    public static class MeetingActions implements Serializable {

        private static final long serialVersionUID = 989803400879928978L;

        /**
         * Starts as a fresh AppScriptInfo, so an actions block read without a "send_button" key
         * still returns an object from getActionButton.
         */
        @JsonProperty("send_button")
        private AppScriptInfo actionButton = new AppScriptInfo();

        public AppScriptInfo getActionButton() {
            return actionButton;
        }
    }



    /**
     * Turns off type-id handling for this subclass, so its JSON is read and written without a type
     * marker.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    public static class AvailabilityNavDoc extends NavDoc {

        @JsonProperty("edit_startdate_enabled")
        private Boolean editStartDateEnabled;

        public boolean isStartDateEnabled() {
            // The boxed Boolean lets an absent key stay null. Null becomes false, so this returns
            // true only when the JSON sets the flag to true.
            return editStartDateEnabled == null ? false : editStartDateEnabled;
        }

    }

    public MeetingActions getActions() {
        return actions;
    }

    public NavDoc getDurationsList() {
        return durationsList;
    }

    public MeetingData getMeetingData() {
        return meetingData;
    }

    public NavDoc getParticipants() {
        return participants;
    }

    public NavDoc getStartTime() {
        return startTime;
    }
}
