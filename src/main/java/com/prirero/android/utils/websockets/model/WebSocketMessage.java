/*
 * Base for outgoing socket messages, which serialize themselves to JSON in toString using a shared
 * Jackson mapper. Subclasses supply the type property through getType. expectResponseFromServer
 * sets an optional replyId and returns the same message for chaining. If serialization fails, the
 * error is logged and Object.toString is returned instead.
 */
package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;

import timber.log.Timber;

public abstract class WebSocketMessage implements Serializable {
    private static ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
    protected String type;
    @JsonProperty("replyId")
    protected String replyId;

    @JsonProperty("type")
    abstract public String getType();

    public WebSocketMessage expectResponseFromServer(String replyId) {
        this.replyId = replyId;
        return this;
    }

    @Override
    public String toString() {
        try {
            return objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Timber.e(e);
            return super.toString();
        }
    }
}
