/*
 * Maps a busy-slot document: an overall range in start_time and end_time, the persons it covers,
 * and a list of BusySlot entries, each with its own range, invitee list and count of persons
 * available. SlotType turns a lowercase string into an enum constant. BusySlot keeps its type out
 * of the JSON, so every slot starts as Other and any other type has to be assigned through
 * setSlotType.
 */
package com.prirero.android.modules.meeting.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.io.Serializable;
import java.util.List;

public class MeetingBusySlots extends PrireRoDocument  {

    private static final long serialVersionUID = 182664829680415425L;

    @JsonProperty("busy_slots")
    List<BusySlot> busy_slots;

    /**
     * Primitive, so a missing "end_time" or "start_time" key reads as 0.
     */
    @JsonProperty("end_time")
    int end_time;

    @JsonProperty("persons")
    List<String> persons;

    @JsonProperty("start_time")
    int start_time;

    public enum SlotType {
        PersonalMeeting("personalmeeting"),
        Hidden("hidden"),
        Other("other");

        /**
         * Lowercase text that fromString compares against; it differs from the constant name.
         */
        String mType;

        SlotType(String type) {
            mType = type;
        }

        /**
         * Walks the constants in declaration order and returns the first whose mType equals the
         * input exactly, case included. For example, "hidden" gives Hidden, while "Hidden" or any
         * unknown string gives null, as does a null input, so callers must handle null.
         */
        public static SlotType fromString(String type) {
            if (type == null) {
                return null;
            }
            for (SlotType slotType : values()) {
                if (slotType.mType.equals(type)) {
                    return slotType;
                }
            }
            return null;
        }
    }

    public static class BusySlot implements Serializable {

        private static final long serialVersionUID = -5521799715590710004L;

        /**
         * Kept out of the JSON, so a slot read from a document is Other until setSlotType is
         * called.
         */
        @JsonIgnore
        protected SlotType type = SlotType.Other;

        @JsonProperty("end_time")
        protected int end_time;

        @JsonProperty("invitees")
        protected List<String> invitees;

        @JsonProperty("persons_available")
        protected int persons_available;

        @JsonProperty("start_time")
        protected int start_time;

        /**
         * Subtracts the start bound from the end bound in whatever unit both use. For example,
         * start 3600 and end 5400 give 1800. The result is negative when end precedes start.
         */
        public int getDuration() {
            return end_time - start_time;
        }

        public int getEndTime() {
            return end_time;
        }

        public int getNumPersonsAvailable() {
            return persons_available;
        }

        public SlotType getSlotType() {
            return type;
        }

        public int getStartTime() {
            return start_time;
        }

        public void setEndTime(int endTime) {
            end_time = endTime;
        }

        public void setInvitees(List<String> invitees) {
            this.invitees = invitees;
        }

        public void setNumPersonsAvailable(int numAvailable) {
            persons_available = numAvailable;
        }

        public void setSlotType(SlotType slotType) {
            type = slotType;
        }

        public void setStartTime(int startTime) {
            start_time = startTime;
        }

        /**
         * Prints type as well, even though type never appears in the JSON.
         */
        @Override
        public String toString() {
            return "BusySlot{" +
                    "end_time=" + end_time +
                    ", invitees=" + invitees +
                    ", persons_available=" + persons_available +
                    ", start_time=" + start_time +
                    ", type=" + type +
                    '}';
        }
    }

    public List<BusySlot> getBusySlots() {
        return busy_slots;
    }

    public int getEndTime() {
        return end_time;
    }

    public List<String> getPeople() {
        return persons;
    }

    public int getStartTime() {
        return start_time;
    }

    public void setEndTime(int endTime) {
        end_time = endTime;
    }

    public void setPeople(List<String> people) {
        persons = people;
    }

    public void setStartTime(int startTime) {
        start_time = startTime;
    }

}
