package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tells the server to stop forwarding signals of one type to this socket.
 */
public class UnregisterFromSignalMessage extends WebSocketMessage {
    public static final String TYPE = "unregisterFromSignal";

    @JsonProperty("signalType")
    protected String signalType;

    public UnregisterFromSignalMessage(String signalType) {
        this.signalType = signalType;
    }

    /**
     * This has the same shape as RegisterToSignalMessage, and only this type string tells the two
     * requests apart.
     */
    @Override
    public String getType() {
        return TYPE;
    }

    public String getSignalType() {
        return signalType;
    }
}
