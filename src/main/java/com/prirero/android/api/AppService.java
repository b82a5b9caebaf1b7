/*
 * Builds app-backend URLs, whose base is DirectoryService's custom URL when one is set and the
 * default app service URL otherwise.
 */
package com.prirero.android.api;

public class AppService {

    public static final String DEFAULT_APP_SERVICE = "https://app-backend.example/api/v1/";

    public static String getAppServiceUrl() {
        return DirectoryService.customDsUrl != null ? DirectoryService.customDsUrl : DEFAULT_APP_SERVICE;
    }

    public static String getActivationPages(String brandingId) {
        return getAppServiceUrl() + "appservice/branding/" + brandingId + "/activation-pages";
    }
}
