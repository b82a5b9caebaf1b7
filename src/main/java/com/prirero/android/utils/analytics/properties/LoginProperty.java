/*
 * Adds login type, outcome state and an optional error code to the base event fields. errorCode
 * stays null when the caller has none.
 */
package com.prirero.android.utils.analytics.properties;

import com.prirero.android.models.ActivationInfo;

/*
  Set of parameters which define user entering to App.
 */

public class LoginProperty extends EventProperty implements AnalyticEventProperty {

    public static final String TYPE_PROPERTY = "type";
    public static final String STATE_PROPERTY = "state";
    public static final String ERROR_CODE_PROPERTY = "error_code";

    private ActivationInfo.Type type;
    private State state;
    private Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }

    public State getState() {
        return state;
    }

    public ActivationInfo.Type getType() {
        return type;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setType(ActivationInfo.Type type) {
        this.type = type;
    }

    /**
     * Outcome of a login, each with the lowercase string id used for it.
     */
    public enum State {

        Ok("ok"), Ko("ko"), Unknown("unknown");

        public String id;

        State(String id) {
            this.id = id;
        }

        /**
         * Matching is exact and case-sensitive. ko gives Ko, but KO, null or any other string
         * gives Unknown, never null.
         */
        public static State fromString(String id) {
            for (State state : State.values()) {
                if (state.id.equals(id)) {
                    return state;
                }
            }
            return Unknown;
        }

    }

}
