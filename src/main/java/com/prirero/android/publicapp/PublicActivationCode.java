package com.prirero.android.publicapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the public app service: the activation code the public app is installed with. A body
 * without it gives null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicActivationCode {

    /**
     * Unknown keys in the body are skipped by the class annotation, so only this key is read.
     */
    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
