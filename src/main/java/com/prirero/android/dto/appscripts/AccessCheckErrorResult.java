package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.services.gcm.content.MessageInfo;

import java.io.Serializable;

/**
 * The result of an access check that refused the activation: {"message": {"title", "body"}},
 * shown to the user as the reason.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessCheckErrorResult implements Serializable {

    /**
     * A fixed id keeps earlier serialized forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -5790153317464870112L;

    @JsonProperty("message")
    private Message message;

    /**
     * Never null: a result without message gives one with null title and body.
     */
    public MessageInfo getMessageInfo() {
        // Builds a new MessageInfo on each call from the current fields.
        return message == null ? new MessageInfo(null, null) : new MessageInfo(message.title, message.body);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", getMessageInfo())
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Message implements Serializable {
        private static final long serialVersionUID = 4137508279381163937L;

        @JsonProperty("title")
        String title;

        @JsonProperty("body")
        String body;
    }
}
