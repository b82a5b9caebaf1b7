/*
 * Collects preference key strings: top-level keys in the outer class, and keys grouped with their
 * own FILE_NAME value in the Boot and ChangesFeed nested classes.
 */
package com.prirero.android.prirero.android.metadata;

public final class PreferenceKeys {

    public static final String LOCATION_PERMISSION_REQUESTED = "location_permission_requested";
    public static final String APP_LOGS = "appLogs";
    public static final String DB_LOGS = "dbLogs";
    public static final String SHOW_SCAN_BUTTON = "showScanButton";
    public static final String ADMIN_MODE = "adminMode";
    public static final String DISABLE_APP_LOCK = "disableAppLock";
    public static final String EDIT_LOCK_CODE = "edit_lock_code";
    public static final String BEACONS_BACKGROUND_SCANNING = "beacons_background_scanning";
    public static final String BEACONS_SCANNING = "beacons_scanning";
    public static final String DEBUG_IN_PRODUCTION = "debugInProduction";
    public static final String DS_OVERRIDE_ENABLED = "ds_override";
    public static final String LAST_DS_OVERRIDE_URL = "ds_override_url";
    public static final String CBL_HTTP_SERVER = "cbl_http_server";
    public static final String WEBVIEW_VERSION = "webview_version";
    public static final String DIAGNOSTIC_SCREEN_UNLOCKED = "diagnostic_screen_unlocked";

    private PreferenceKeys() {
    }

    /**
     * Static nested and uninstantiable, like the outer class; FILE_NAME sits beside its keys so
     * the group name and its keys stay together.
     */
    public final static class Boot {

        public static final String FILE_NAME = "boot";
        public static final String DB_PASSWORD = "s";
        public static final String INSTALLATION_ID = "installation_id";

        private Boot() {
        }
    }

    /**
     * Holds only a FILE_NAME value and no keys of its own.
     */
    public final static class ChangesFeed {

        public static final String FILE_NAME = "last_seq";

        private ChangesFeed() {
        }
    }
}
