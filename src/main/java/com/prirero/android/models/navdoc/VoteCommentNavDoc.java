/*
 * Carries the data of an interactive voting or commenting screen: the session data under data, the
 * document id under doc_id, and live slides settings. JSON binding ignores the live slides
 * settings, so they exist only after setLiveSlidesVotingSettings is called.
 * isLiveSlidesVotingEnabled is true only when those settings are set and isValid holds.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;

public class VoteCommentNavDoc extends NavDoc {
    private static final long serialVersionUID = -5030566620087756535L;

    @JsonProperty("data")
    private InteractiveSession votingData;

    @JsonIgnore
    private LiveSlidesSettings liveSlidesVotingSettings;

    @JsonProperty("doc_id")
    private String interactiveSessionDocId;

    public String getInteractiveSessionDocId() {
        return interactiveSessionDocId;
    }


    public LiveSlidesSettings getLiveSlidesVotingSettings() {
        return liveSlidesVotingSettings;
    }

    public InteractiveSession getVotingData() {
        return votingData;
    }

    public boolean isLiveSlidesVotingEnabled() {
        return liveSlidesVotingSettings != null && liveSlidesVotingSettings.isValid();
    }

    /**
     * Replaces the doc_id value read from JSON.
     */
    public void setInteractiveSessionDocId(String interactiveSessionDocId) {
        this.interactiveSessionDocId = interactiveSessionDocId;
    }

    public void setLiveSlidesVotingSettings(LiveSlidesSettings liveSlidesVotingSettings) {
        this.liveSlidesVotingSettings = liveSlidesVotingSettings;
    }
}
