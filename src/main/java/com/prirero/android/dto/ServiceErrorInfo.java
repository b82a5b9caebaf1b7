/*
 * Parses an error body from the server into an optional numeric code and a text message.
 * fromErrorResponse is the entry point. It logs any parse failure and returns the shared
 * nullStateObject for null input or a failed parse, so callers always get a non-null result to
 * query.
 */
package com.prirero.android.dto;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ServiceErrorInfo implements Serializable {

    private static final long serialVersionUID = 8864845309405215121L;

    /**
     * Shared and public; its fields stay null, so isErrorCodePresent is false on it.
     */
    public static ServiceErrorInfo nullStateObject = new ServiceErrorInfo();

    protected String errorText = null;
    protected Integer errorCode = null; //Can be null

    @NonNull
    public static ServiceErrorInfo fromErrorResponse(@Nullable String errorResponse) {
        if (errorResponse == null) {
            return nullStateObject;
        }
        try {
            return ObjectMapperFactory.getObjectMapper().readValue(errorResponse, ServiceErrorInfo.class);
        } catch (IOException e) {
            Timber.e(e, "Unable to parse server error response");
            return nullStateObject;
        }
    }

    @Nullable
    @JsonProperty("error_code")
    public Integer getErrorCode() {
        return this.errorCode;
    }

    @JsonProperty("error")
    public String getErrorText() {
        return this.errorText;
    }

    /**
     * JsonIgnore keeps this derived flag out of the JSON mapping.
     */
    @JsonIgnore
    public boolean isErrorCodePresent() {
        return errorCode != null;
    }

    /**
     * Takes an int, so the boxed code can be set but cannot be cleared back to null through this
     * setter.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("errorCode", this.errorCode)
                .add("errorText", this.errorText)
                .toString();
    }

}
