/*
 * Builds the JSON report the app sends when an activation step runs into a problem. It covers
 * which step failed, the event id, activation code and node URL, app and device details, and what
 * the node answered. Getter and setter detection are off, so Jackson reads the public annotated
 * fields directly.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class is serialization object for submitting details about issues encountered during activation
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class issueInfo implements Serializable {

    private static final long serialVersionUID = 6079444908851289375L;

    @JsonProperty("issue_context")
    public IssueContext issue_context;

    @JsonProperty("eid")
    public String eventId;

    @JsonProperty("activation_code")
    public String activationCode;

    @JsonProperty("instanceurl")
    public String nodeUrl;

    @JsonProperty("app_manifest")
    public AppInfoAndDeviceStatus appInfoAndDeviceStatus;

    @JsonProperty("node_response")
    public NodeResponse nodeResponse;

    /**
     * Jackson writes these by constant name, so renaming one changes the reported context.
     */
    public enum IssueContext {
        GET_NODE_UL_FROM_DS_ON_ACTIVATION,
        GET_AUTHENTICATION_DATA_FROM_NODE,
        GET_NEW_NODE_URL_ON_CONNECTIVITY_CHANGE
    }

    public static class AppInfoAndDeviceStatus implements Serializable {

        private static final long serialVersionUID = -8422996416207982138L;

        @JsonProperty("ip_address")
        public String ipAddress;

        @JsonProperty("device")
        public String device;

        /**
         * This value and platform are preset, so they are sent as given unless a caller overwrites
         * them.
         */
        @JsonProperty("device_type")
        public String deviceType = "POD";

        @JsonProperty("version")
        public String version;

        @JsonProperty("device_id")
        public String deviceId;

        @JsonProperty("platform")
        public String platform = "android";

        @JsonProperty("system_locale")
        public String systemLocale;

        @JsonProperty("system_lang")
        public String systemLanguage;

    }

    public static class NodeResponse implements Serializable {

        private static final long serialVersionUID = -6586097964696079743L;

        @JsonProperty("status_code")
        public int responseStatusCode;

        @JsonProperty("response_body")
        public String responseBody;

        /**
         * Typed only as Serializable, so Jackson writes it according to the object's runtime type.
         */
        @JsonProperty("error")
        public Serializable appError;

        /**
         * Each constructor fills only part of the response: the error-only one leaves status_code
         * at 0 and response_body null, and the status-and-body one leaves error null.
         */
        public NodeResponse() {
        }

        public NodeResponse(Serializable errorFromAppInfo) {
            appError = errorFromAppInfo;
        }

        public NodeResponse(int responseStatusCode, String responseBody) {
            this.responseStatusCode = responseStatusCode;
            this.responseBody = responseBody;
        }

    }

}
