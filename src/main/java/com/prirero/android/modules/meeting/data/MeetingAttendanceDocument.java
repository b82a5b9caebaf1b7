/*
 * Holds one attendance record for a meeting as a Jackson-mapped document built on PrireRoDocument,
 * with each field's JSON key set by its @JsonProperty annotation. Two fields start with fixed
 * default values and have no accessors in this class, and toString prints every field plus the id
 * and revision inherited from the base class.
 */
package com.prirero.android.modules.meeting.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.List;

public class MeetingAttendanceDocument extends PrireRoDocument  {

    private static final long serialVersionUID = -5764686531317162303L;

    @JsonProperty("attendance")
    String attendance;

    @JsonProperty("meeting_id")
    String meetingId;

    @JsonProperty("fp_owner")
    String owner;

    /**
     * Starts as "safe"; nothing in this class changes it, so it keeps that value unless the mapper
     * reads an "fp_repl" key.
     */
    @JsonProperty("fp_repl")
    String fp_repl = "safe";

    @JsonProperty("fp_tenants")
    List<String> tenants;

    /**
     * Defaults to "meeting_attendance" in the same way, so newly built documents carry this type
     * without a setter call.
     */
    @JsonProperty("fp_type")
    String fpType = "meeting_attendance";

    /**
     * Primitive int, so a document read without a "timestamp" key holds 0 rather than null.
     */
    @JsonProperty("timestamp")
    int timestamp;

    @JsonIgnore public String getAttendance() {
        return attendance;
    }
    @JsonIgnore public String getMeetingId()  {
        return meetingId;
    }
    @JsonIgnore public String getOwner() {
        return owner;
    }
    @JsonIgnore public List<String> getTenants() {
        return tenants;
    }
    @JsonIgnore public int getTimestamp() {
        return timestamp;
    }

    @JsonIgnore public void setAttendance(String attendance) {
        this.attendance = attendance;
    }
    @JsonIgnore public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
    @JsonIgnore public void setOwner(String owner) {
        this.owner = owner;
    }
    @JsonIgnore public void setTenants(List<String> tenants) {
        this.tenants = tenants;
    }
    @JsonIgnore public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
        public String toString() {
            return "MeetingAttendanceDocument{" +
                    "attendance='" + attendance + '\'' +
                    ", meetingId='" + meetingId + '\'' +
                    ", owner='" + owner + '\'' +
                    ", fp_repl='" + fp_repl + '\'' +
                    ", tenants=" + tenants +
                    ", fpType='" + fpType + '\'' +
                    ", timestamp=" + timestamp +
                    ", id='" + id + '\'' +
                    ", revision='" + revision + '\'' +
                    '}';
    }


}
