/*
 * Describes where the app should connect for an event. The node list, event id, status and
 * revoke-access flag come from JSON. The activation code, ActivationPlus and a blockers-agreed
 * flag are set by the app and kept out of JSON. Callers get a single URL through getNodeUrl rather
 * than the list, whose accessors are package-private. Field detection is off, so status and
 * revokeAppAccess bind through their annotated fields and the rest through annotated getters.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class NodeInfo implements Serializable {

    private static final long serialVersionUID = -1791986332052257948L;

    protected List<NodeUrl> nodes;

    protected String eventId;
    @JsonProperty("status")
    protected String status;
    @JsonProperty("revoke_app_access")
    protected boolean revokeAppAccess = false;

    protected String activationCode;

    boolean mBlockersAgreed;
    private ActivationPlus activationPlus;

    @JsonIgnore
    public String getActivationCode() {
        return activationCode;
    }

    @JsonIgnore
    public ActivationPlus getActivationPlus() {
        return activationPlus;
    }

    @JsonProperty("eid")
    public String getEventId() {
        return eventId;
    }

    /**
     * Uses only the first node. A missing or empty list yields null, and a
     * null url in the first entry is passed to removeTrailingSlash.
     */
    @JsonIgnore
    public String getNodeUrl() {
        if (nodes == null || nodes.isEmpty()) return null;
        return UrlUtils.removeTrailingSlash(nodes.get(0).getUrl());
    }

    /**
     * Package-private, yet the annotation makes Jackson use it, and the "nodes" name it gives also
     * applies to setNodesSent.
     */
    @JsonProperty("nodes")
    List<NodeUrl> getNodesSent() {
        return this.nodes;
    }

    public String getStatus() {
        return status;
    }

    @JsonIgnore
    public boolean isBlockersAgreed() {
        return mBlockersAgreed;
    }

    public boolean isRevokeAppAccess() {
        return revokeAppAccess;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setActivationPlus(ActivationPlus activationPlus) {
        this.activationPlus = activationPlus;
    }

    public void setBlockersAgreed(boolean mBlockersAgreed) {
        this.mBlockersAgreed = mBlockersAgreed;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    void setNodesSent(List<NodeUrl> nodesSent) {
        this.nodes = nodesSent;
    }

    /**
     * Calls getNodeUrl, so an instance with an empty nodes list prints a null NodeUrl.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Eid", getEventId())
                .add("NodeUrl", getNodeUrl())
                .add("ActivationCode", getActivationCode())
                .add("status", getStatus())
                .add("revokeAppAccess", isRevokeAppAccess())
                .toString();
    }

    /**
     * One entry of the "nodes" array, holding its URL under the instanceurl key.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static class NodeUrl implements Serializable {
        private static final long serialVersionUID = 7356108710550136933L;

        String url;

        @JsonProperty("instanceurl")
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return " {" + "instanceurl: " + url + " } ";
        }
    }
}
