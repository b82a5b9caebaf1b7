/*
 * Builds directory-service URLs from a base that is the process-wide custom URL when set, and the
 * default otherwise.
 */
package com.prirero.android.api;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.prirero.android.models.PrireRoEvent;

public class DirectoryService {

    /**
     * AppService shares this field and also uses it as its base when it is non-null. Null means
     * both fall back to their defaults.
     */
    public static String customDsUrl;
    public static final String DEFAULT_DS = "https://directory.example/api/v1/";

    @NonNull
    private static String getAppDirectoryServiceUrl() {
        return DEFAULT_DS;
    }

    public static String getDirectoryServiceUrl() {
        return customDsUrl != null ? customDsUrl : getAppDirectoryServiceUrl();
    }

    public static void setCustomDsUrl(String url) {
        // An empty or null url resets to the default, because emptyToNull turns "" into null.
        customDsUrl = Strings.emptyToNull(url);
    }

    public static String getNearestNodeUrl(PrireRoEvent event) {
        return getDirectoryServiceUrl() + "eid/" + event.getEventId();
    }

    public static String getActivateByShortCodeUrl(String shortCode) {
        return getDirectoryServiceUrl() + "eid/shortcode/" + shortCode;
    }

    public static String getInvitationsUrl() {
        return getDirectoryServiceUrl() + "invitations";
    }

    public static String requestInvitations() {
        return getDirectoryServiceUrl() + "request-invitations?with_testing=true";
    }
}
