/*
 * Maps a live-session message that says whether slides or polling are showing, which slide to show
 * and, when polling, the vote details. Getter and setter detection are off, so Jackson reads the
 * annotated fields directly. The public getters then convert the raw values for callers.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InteractiveSession;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveSlidesInfo {

    private static final int MIN_PAGE_WS_NUMBER = 1;
    private static final int WS_PAGE_OFFSET = 1;

    @JsonProperty("mode")
    String mMode;

    @JsonProperty("slideindex")
    Integer mPageToDisplay;

    /**
     * Filled from the nested "polling" object; both of its fields are bound directly.
     */
    @JsonProperty("polling")
    LiveVoteInfo mVotingInfo;

    public LiveMode getMode() {
        return LiveMode.fromString(mMode);
    }

    /**
     * Turns the 1-based slideindex from the message into a 0-based page: 3 gives 2 and 1 gives 0,
     * while null, 0 or a negative value gives null.
     */
    public Integer getPageToDisplay() {
        if(mPageToDisplay != null && mPageToDisplay >= MIN_PAGE_WS_NUMBER) {
            return mPageToDisplay - WS_PAGE_OFFSET;
        } else {
            return null;
        }
    }

    public LiveVoteInfo getVotingInfo() {
        return mVotingInfo;
    }

    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class LiveVoteInfo {

        @JsonProperty("interactivesession_doc")
        InteractiveSession mVoteNavDoc;

        @JsonProperty("question_id")
        String mVoteQuestionId;

        public InteractiveSession getVoteNavDoc() {
            return mVoteNavDoc;
        }

        public String getVoteQuestionId() {
            return mVoteQuestionId;
        }

    }

    public enum LiveMode {
        SLIDES("slide"), Voting("polling"), UNDEFINED("");

        final String stringValue;

        LiveMode(String string){
            stringValue = string;
        }

        /**
         * Trims before comparing and matches case-sensitively, so " polling " gives Voting, while
         * "Polling" or null gives UNDEFINED.
         */
        public static LiveMode fromString(String mode) {
            if(mode == null) {
                return UNDEFINED;
            }

            for(LiveMode liveMode : LiveMode.values()) {
                if(mode.trim().equals(liveMode.stringValue)) {
                    return liveMode;
                }
            }

            return UNDEFINED;
        }

    }

}
