/*
 * Jackson builds this from a script reply with "response" and "status" members. Field detection is
 * turned off, so only the two annotated setters bind data. The response is converted into the
 * subclass's type T where possible and otherwise kept as a raw object. The status string is mapped
 * to ScriptResultStatus. Callers check hasResultData to learn which of the two response fields
 * holds the value.
 */
package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.MoreObjects;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class ScriptResultInfo<T> implements Serializable {

    private static final long serialVersionUID = -8801816211557911224L;
    protected static final String TAG = ScriptResult.class.getSimpleName();

    /**
     * Holds the response when it is a String or cannot be converted to T; it stays null after a
     * successful conversion.
     */
    private Object scriptRawResultObj;

    private T scriptResult;

    private ScriptResultStatus scriptResultStatus;

    public Object getScriptRawResultObj() {
        return scriptRawResultObj;
    }

    public T getScriptResult() {
        return scriptResult;
    }

    public ScriptResultStatus getScriptResultStatus() {
        return scriptResultStatus;
    }

    /**
     * False when the response was null, since both response fields then stay null.
     */
    public boolean hasResultData() {
        return scriptRawResultObj == null && scriptResult != null;
    }

    @JsonProperty ("response")
    void setScriptResult(Object scriptResult) {
        // Strings are never converted, so a plain-text response lands in scriptRawResultObj. A
        // JSON object arrives as a generic map or list, which convertValue reshapes into T.
        if (scriptResult != null && !(scriptResult instanceof String)) {
            try {
                this.scriptResult = ObjectMapperFactory.getObjectMapper()
                                .convertValue(scriptResult, getResponseType());
            } catch (IllegalArgumentException e) {
                this.scriptRawResultObj = scriptResult;
            }
        } else {
            this.scriptRawResultObj = scriptResult;
        }
    }

    @JsonProperty ("status")
    void setScriptResultStatus(String scriptResultStatus) {
        this.scriptResultStatus = ScriptResultStatus.fromString(scriptResultStatus);
    }

    protected abstract TypeReference<T> getResponseType();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("scriptResultStatus", scriptResultStatus)
                        .add("scriptResult", scriptResult)
                        .add("scriptRawResultObj", scriptRawResultObj)
                        .omitNullValues()
                        .toString();
    }

    public enum ScriptResultStatus {

        ERROR("error"),
        SUCCESSFUL("ok"),
        UNDEFINED("");

        private final String statusString;

        ScriptResultStatus(String statusString) {
            this.statusString = statusString;
        }

        /**
         * Compares against the exact, case-sensitive wire strings. An unknown value such as "OK",
         * or null, falls back to UNDEFINED.
         */
        public static ScriptResultStatus fromString(String value) {
            for (ScriptResultStatus status : values()) {
                if (status.statusString.equals(value)) {
                    return status;
                }
            }
            return UNDEFINED;
        }
    }
}
