package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The reply of the node's activation access check script: a status and, when access is refused,
 * the message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessCheckInfo extends ScriptResultInfo<AccessCheckErrorResult> {

    private static final long serialVersionUID = 2409283567151764210L;

    @Override
    protected TypeReference<AccessCheckErrorResult> getResponseType() {
        // The anonymous subclass keeps the type argument at runtime, so Jackson builds an
        // AccessCheckErrorResult rather than a map.
        return new TypeReference<AccessCheckErrorResult>() {
        };
    }
}
