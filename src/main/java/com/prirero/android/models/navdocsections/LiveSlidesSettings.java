/*
 * Holds the live-slides section parsed from JSON and derives from it the values callers need.
 * getLiveSlidesUrl takes the configured session_url template, or the built-in one when that is
 * null or empty, and renders it with session_id added to a fresh RenderValues map. The interval
 * getters fall back to defaults when the JSON left them out, and isValid needs a non-empty session
 * id.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.LinkedHashMap;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveSlidesSettings implements Serializable {
    private static final long serialVersionUID = -8266353928211793177L;

    private static final int defaultRefreshInterval = 2;
    private static final int defaultTimeOutInterval = 30;
    /**
     * Triple braces insert eid and session_id without Mustache HTML escaping, while the
     * double-braced cloudinstanceurl is escaped.
     */
    private static final String defaultLiveSlidesUrlTemplate = "{{cloudinstanceurl}}"
            + "/_fphandler/api/v1/eid/{{{eid}}}/slidesession/{{{session_id}}}/slide";
    @JsonProperty(value = "session_id")
    String mSessionId;

    @JsonProperty(value = "session_url")
    String mLiveSlidesUrlTemplate;

    @JsonProperty(value = "refresh_interval")
    Integer mRefreshInterval;

    @JsonProperty(value = "request_timeout")
    Integer mTimeOutToCancelRequest;

    public String getLiveSlidesUrl() {
        String template;
        if (!Strings.isNullOrEmpty(mLiveSlidesUrlTemplate)) {
            template = mLiveSlidesUrlTemplate;
        } else {
            template = defaultLiveSlidesUrlTemplate;
        }

        final LinkedHashMap<String, Object> env = new RenderValues();
        // Added after RenderValues is built, so it replaces any session_id entry that map already
        // holds.
        env.put("session_id", mSessionId);
        return MustacheHelper.execute(template, env);
    }

    public int getRefreshInterval() {
        // Only a missing refresh_interval gives 2; an explicit 0 is returned as is.
        if (mRefreshInterval != null) {
            return mRefreshInterval;
        }
        return defaultRefreshInterval;
    }

    public Integer getTimeOutToCancelRequest() {
        if (mTimeOutToCancelRequest != null) {
            return mTimeOutToCancelRequest;
        }
        return defaultTimeOutInterval;
    }

    public boolean isValid() {
        return !Strings.isNullOrEmpty(mSessionId);
    }
}
