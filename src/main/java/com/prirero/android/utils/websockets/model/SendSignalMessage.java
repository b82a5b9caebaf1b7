package com.prirero.android.utils.websockets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Sends a signal to the server; the signal map carries its own "type", the same shape the server
 * uses for the "signal" of incoming messages.
 */
public class SendSignalMessage extends WebSocketMessage {
    public static final String TYPE = "sendSignal";

    @JsonProperty("signal")
    protected Map signal;

    /**
     * The map is stored without a copy, so later changes to it show up when the message is
     * serialised.
     */
    public SendSignalMessage(Map signal) {
        this.signal = signal;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public Map getSignal() {
        return signal;
    }
}
