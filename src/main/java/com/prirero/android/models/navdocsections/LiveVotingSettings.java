/*
 * Carries the live-voting section of a nav document as read from JSON: an enabled flag, whether a
 * navbar voting button is shown, a nested VoteCommentNavDoc and a fallback session id. Absent
 * booleans stay false, and every getter returns the parsed value unchanged.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

import java.io.Serializable;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveVotingSettings implements Serializable {
    private static final long serialVersionUID = -2497436862680890772L;

    @JsonProperty(value = "nav")
    VoteCommentNavDoc mVoteCommentNavDoc;

    @JsonProperty(value = "navbar_item")
    boolean mShowVotingButton;

    @JsonProperty(value = "enabled")
    boolean mEnabled;

    @JsonProperty(value = "fallback_interactivesessionid")
    String mDefaultSessionId;

    public String getDefaultSessionId() {
        return mDefaultSessionId;
    }

    public VoteCommentNavDoc getVoteCommentNavDoc() {
        return mVoteCommentNavDoc;
    }

    /**
     * A null or empty fallback_interactivesessionid counts as absent, so check this before using
     * getDefaultSessionId.
     */
    public boolean isDefaultSessionValid() {
        return !Strings.isNullOrEmpty(mDefaultSessionId);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isShowVotingButton() {
        return mShowVotingButton;
    }
}
