/*
 * Resolves an activation code to the node that serves its event. doInBackground sends only the
 * first three characters of the code, plus the device's local IP, to the DS findNode call and
 * reads the body once as a string. validate then turns any unsuccessful response into a
 * BackEndException with a numeric code and a message key. Only after that is the body parsed into
 * NodeInfo, reported, checked for an event id and node URL, and given back the full activation
 * code. The activation type is held in a field that doInBackground sets before validate reads it.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class FindNodeTask extends BackEndTask<String, Void, NodeInfo> {

    protected static final String TAG = FindNodeTask.class.getSimpleName();

    protected final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Set from params[1] at the start of doInBackground and read by validate to choose which
     * server error mapping to apply, so it must be assigned before validate runs.
     */
    private boolean isStandardPlusActivation;

    /**
     * Always throws. Server codes 2000, 2001 and 2003 become app codes 1114, 1118 and 1119 with
     * their own message keys. Any other server code is passed through unchanged with the generic
     * assistance key, so 2005 becomes BackEndException(2005,
     * "instantiation.activation_assistance").
     */
    private void throwStandardActivationError(int errorCode) throws BackEndException {
        if (errorCode == 2000) {
            throw new BackEndException(1114, "instantiation.activation_assistance_noretry");
        }
        if (errorCode == 2001) {
            throw new BackEndException(1118, "instantiation.invalid_activation_code");
        }
        if (errorCode == 2003) {
            throw new BackEndException(1119, "instantiation.activation_assistance_noretry");
        }
        throw new BackEndException(errorCode, "instantiation.activation_assistance");
    }

    /**
     * Uses the same code mapping as the standard variant, but all three known server codes share
     * the activation_wrong_information key, so the user sees one message while the numeric codes
     * still differ.
     */
    private void throwStandardPlusActivationError(int errorCode) throws BackEndException {
        if (errorCode == 2000) {
            throw new BackEndException(1114, "instantiation.activation_wrong_information");
        }
        if (errorCode == 2001) {
            throw new BackEndException(1118, "instantiation.activation_wrong_information");
        }
        if (errorCode == 2003) {
            throw new BackEndException(1119, "instantiation.activation_wrong_information");
        }
        throw new BackEndException(errorCode, "instantiation.activation_assistance");
    }

    /**
     * Returns normally only for a successful response; in every other case it throws. A numeric
     * error_code parsed from the body takes precedence, and the HTTP status is used only when the
     * body has none.
     */
    private void validate(String responseBody, Response response, String activationCode) throws BackEndException {
        if (!response.isSuccessful()) {
            int status = response.code();

            PrireRoLog.e(TAG, "Error from DS. activationCode: " + activationCode + ", status: " + response.message());
            ServiceErrorInfo errorInfo = ServiceErrorInfo.fromErrorResponse(responseBody);
            // If the response has an "error_code" field, it is used; otherwise we fall back to the HTTP Status
            Integer errorCode = errorInfo.getErrorCode();
            // Without a server error code the status alone decides: 404 gives 1115 with the
            // invalid code key, while 500, 502 and 504 give 1113, 1112 and 1111. Any other status,
            // for example 503, falls through to 1110.
            if (errorCode == null) {
                // Rudimentary mapping of HTTP status codes to user-friendly error messages
                if (status == 404) { // NOT FOUND
                    throw new BackEndException(1115,
                            "instantiation.invalid_activation_code");
                } else if (status == 500) { // INTERNAL SERVER ERROR
                    throw new BackEndException(1113,
                            "instantiation.activation_assistance");
                } else if (status == 502) { // BAD GATEWAY
                    throw new BackEndException(1112,
                            "instantiation.activation_assistance");
                } else if (status == 504) { // GATEWAY TIMEOUT
                    throw new BackEndException(1111,
                            "instantiation.activation_assistance");
                } else {
                    throw new BackEndException(1110,
                            "instantiation.activation_assistance");
                }

            }
            PrireRoLog.e(TAG, "Error from DS. 'error_code' = " + errorCode + ", text = " + errorInfo.getErrorText());
            if (isStandardPlusActivation) {
                throwStandardPlusActivationError(errorCode);
            } else {
                throwStandardActivationError(errorCode);
            }
        }
    }

    @Override
    protected NodeInfo doInBackground(String... params) throws Exception {
        // params[0] is the full activation code and params[1] is the activation type as a string.
        // Boolean.valueOf yields true only for "true", ignoring case.
        String activationCode = params[0];
        // Only a three-character prefix is sent, so "ABC123" is looked up as "ABC"; the full code
        // is kept for logging and is written back into the result at the end.
        String shortActivationCode = activationCode.substring(0, 3);
        isStandardPlusActivation = Boolean.valueOf(params[1]);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("localip", NetworkHelper.getIpAddress());

        Response response;
        try {
            response = PrireRoDS.findNode(shortActivationCode, parameters);
        } catch (IOException e) {
            // Failure to reach the DS at all is reported as 1116 with the connectivity message,
            // with the IOException kept as the cause.
            throw new BackEndException(1116, "instantiation.activation_connectivity_problem", e);
        }

        String responseBody;
        try {
            // The body is read once into a string because both validate, for error parsing, and
            // Jackson need it, and an OkHttp body can be consumed only once.
            responseBody = response.body().string();
        } catch (IOException e) {
            throw new BackEndException(1103, "instantiation.activation_assistance", e);
        }

        // Runs before parsing, so an error body is never deserialised as NodeInfo.
        validate(responseBody, response, activationCode);

        NodeInfo nodeInfo;
        try {
            // Any failure to map the body, not only an IOException, is reported as 1103.
            nodeInfo = objectMapper.readValue(responseBody, NodeInfo.class);
        } catch (Exception e) {
            throw new BackEndException(1103, "instantiation.activation_assistance", e);
        }

        String message = "Received Node's info from DS: " + nodeInfo;
        PrireRoLog.v(TAG, message);
        ReportingUtils.leaveBreadcrumb(message);
        // The reporting user name is built from the event id and activation code that the server
        // returned, because the entered code is only set on the object further down.
        ReportingUtils.setUsername(ReportingUtils.UserName.fromEventAndActivationCode(nodeInfo.getEventId(), nodeInfo.getActivationCode()));

        String eventId = nodeInfo.getEventId();
        String nodeUrl = nodeInfo.getNodeUrl();
        // A node without an event id or node URL cannot be used, so either being null or empty
        // fails with 1104.
        if (Strings.isNullOrEmpty(eventId) || Strings.isNullOrEmpty(nodeUrl) ) {
            throw new BackEndException(1104, "instantiation.activation_assistance");
        }

        // Replaces the server's value with the full code the user entered.
        nodeInfo.setActivationCode(activationCode);

        return nodeInfo;
    }

}
