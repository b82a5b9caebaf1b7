package com.prirero.android.models;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.utils.analytics.services.MixpanelAnalyticService;

import java.io.Serializable;

/**
 * The "analytics" section of the event's settings document: the analytics project the event
 * reports to and whether the participant stays anonymous there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyticsSetting implements Serializable {

    private static final long serialVersionUID = -3312370722016011872L;

    @JsonProperty("mixpanel_token")
    protected String mixpanelToken;

    /**
     * A missing key reads as false.
     */
    @JsonProperty("anonymized")
    protected boolean anonymized;

    /**
     * The event's own project token, or the default project's when the event names none.
     */
    @JsonIgnore
    @NonNull
    public String getMixpanelToken() {
        // Null and empty both fall back to the default token, so callers never get null.
        return Strings.isNullOrEmpty(mixpanelToken) ? MixpanelAnalyticService.MIXPANEL_DEFAULT_TOKEN : mixpanelToken;
    }

    @JsonIgnore
    public boolean isAnonymized() {
        return anonymized;
    }

    @Override
    public String toString() {
        // Prints the raw field, so a missing token shows as null, not as the default.
        return MoreObjects.toStringHelper(this)
                .add("mixpanelToken", mixpanelToken)
                .add("anonymized", anonymized)
                .toString();
    }

    /**
     * Stands for a settings document without analytics section: the default project, not
     * anonymized.
     */
    public static class NullStateAnalyticsSetting extends AnalyticsSetting {
        /**
         * Adds nothing: its fields keep their defaults, which give the default token and
         * anonymized false.
         */
        private static final long serialVersionUID = 4420862151839224411L;
    }
}
