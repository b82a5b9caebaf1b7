package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks the server to forward signals of one type to this socket.
 */
public class RegisterToSignalMessage extends WebSocketMessage {
    public static final String TYPE = "registerToSignal";

    @JsonProperty("signalType")
    protected String signalType;

    public RegisterToSignalMessage(String signalType) {
        this.signalType = signalType;
    }

    /**
     * The type is fixed per class, so the kind of message follows the subclass, not any field.
     */
    @Override
    public String getType() {
        return TYPE;
    }

    public String getSignalType() {
        return signalType;
    }
}
