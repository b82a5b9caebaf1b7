/*
 * Wraps another deserializer for SpotMan rows so that a malformed row becomes null instead of
 * failing the whole document. Resolution is forwarded to the wrapped deserializer. Read errors are
 * logged under code 1580 and, when app logs are shown, also reported in a toast.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class SpotManRowNavDocDeserializer extends StdDeserializer<SpotManRowNavDoc> implements ResolvableDeserializer {
    private static final long serialVersionUID = 7923585097068641765L;
    protected static final String TAG = SpotManRowNavDocDeserializer.class.getSimpleName();

    private final JsonDeserializer<?> wrappedDeserializer;

public SpotManRowNavDocDeserializer(JsonDeserializer<?> wrappedDeserializer) {
    super(SpotManRowNavDoc.class);
    this.wrappedDeserializer   = wrappedDeserializer;
}

    /**
     * Requires the wrapped deserializer to be a ResolvableDeserializer; any other kind throws
     * ClassCastException on this cast.
     */
    @Override
    public void resolve(DeserializationContext ctxt) throws JsonMappingException {
        ((ResolvableDeserializer) wrappedDeserializer).resolve(ctxt);
    }

    @Override
    public SpotManRowNavDoc deserialize(JsonParser jp, DeserializationContext ctxt) {

        SpotManRowNavDoc emptyValue = null;

        // Only IOException, which includes Jackson's parse and mapping errors, is caught; runtime
        // exceptions still propagate to the caller.
        try {
            // delegate to the wrapped deserializer
            return (SpotManRowNavDoc)wrappedDeserializer.deserialize(jp, ctxt);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "[1580] Error at deserializing NavDocument from `el` of SpotMan/EnumNav : ", e);
        }

        if (PrireRoLog.isShowAppLogs()) {
            ErrorUiNotifier.toast(1580, "Wrong data in SpoMan/EnumNav row");
        }
        return emptyValue;
    }
}
