/*
 * Serializable session document bound from JSON, with an _id and two free-form maps for comments
 * and voting. Each feature counts as on only when its map exists and that map's enabled entry
 * converts to true, with false as the fallback.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.CouchTyper;

import java.io.Serializable;
import java.util.Map;

public class InteractiveSession implements Serializable {

    private static final long serialVersionUID = 6492884930026962588L;

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("comments")
    private Map<String, Object> comments;

    @JsonProperty("voting")
    private Map<String, Object> mVoteInfo;

    public Map<String, Object> getComments() {
        return comments;
    }

    public String getId() {
        // Returns an empty string rather than null when _id was absent.
        return id != null ? id : "";
    }

    public Map<String, Object> getVoteInfo() {
        return mVoteInfo;
    }

    public boolean hasComments() {
        return comments != null && CouchTyper.toBoolean(comments.get("enabled"), false);
    }

    public boolean hasVotes() {
        return mVoteInfo != null && CouchTyper.toBoolean(mVoteInfo.get("enabled"), false);
    }

}
