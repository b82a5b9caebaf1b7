/*
 * Records one screen visit for a NavFragment. On construction it reads the fragment's NavDoc and
 * builds a NavProperty with the document id, connection mode and, when all are present, the
 * document's analytic parameters. While the event lives, callers fill in data-source details:
 * setDs stores the source type plus a script path or url, and onDsLoadStart followed by
 * onDsLoadCompleted stores the load time. Equality follows the fragment instance's hash code
 * instead of the event name that TimedEvent compares.
 */
package com.prirero.android.utils.analytics.events;

import androidx.annotation.VisibleForTesting;

import com.google.common.base.Objects;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;
import com.prirero.android.utils.analytics.properties.NavProperty;

import timber.log.Timber;

/*
  Defines information posted to Analytic provider at the moment it was opened for current fragment in the event
 */

public class NavEvent extends TimedEvent {
    private static final String NAV_EVT_TYPE = "nav_evt";

    /**
     * Wall-clock start of the data-source load; it stays 0 until onDsLoadStart runs.
     */
    private long dsLoadStartTimestamp;

    private NavDoc navDocument;

    /**
     * Only the fragment's hash code is kept, and it is the sole input to equals and hashCode.
     */
    private int navFragmentInstanceHashCode;

    public NavEvent(NavFragment navFragment) {
        super(NAV_EVT_TYPE);

        this.navDocument = navFragment.getNavDoc();
        this.navFragmentInstanceHashCode = navFragment.hashCode();

        initProperty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavEvent)) return false;
        NavEvent navEvent = (NavEvent) o;
        // Events made for the same fragment compare equal even when their properties differ, and
        // so do events for distinct fragments whose hash codes collide.
        return Objects.equal(navFragmentInstanceHashCode, navEvent.navFragmentInstanceHashCode);
    }

    @Override
    public int hashCode() {
        return navFragmentInstanceHashCode;
    }

    @VisibleForTesting
    public void initConnectionModeProperty(NavProperty navProperty) {
        final Boolean connectedToInternet = NetworkHelper.isConnectedToNetwork();
        final NavProperty.ConnectionModeType connectionModeType = NavProperty.ConnectionModeType.fromBoolean(connectedToInternet);
        navProperty.setConnectionMode(connectionModeType);
    }

    @VisibleForTesting
    public void initProperty() {
        NavProperty navProperty = new NavProperty();

        // With no document, the property is still installed but has no id, connection mode or
        // document fields.
        if (navDocument != null) {
            navProperty.setId(navDocument.getId());
            initConnectionModeProperty(navProperty);
            // The three document fields are copied together or not at all. If any key is missing
            // or null, nothing is copied and a warning is logged.
            if (navDocument.getAnalyticParams() != null && navDocument.getAnalyticParams().get(NavProperty.DOCUMENT_ID_PROPERTY) != null
                    && navDocument.getAnalyticParams().get(NavProperty.DOCUMENT_TYPE_PROPERTY) != null
                    && navDocument.getAnalyticParams().get(NavProperty.DO_NOT_TRACK_PROPERTY) != null) {
                navProperty.setDocumentId((String) navDocument.getAnalyticParams().get(NavProperty.DOCUMENT_ID_PROPERTY));
                navProperty.setDocumentType((String) navDocument.getAnalyticParams().get(NavProperty.DOCUMENT_TYPE_PROPERTY));
                // Each cast throws ClassCastException if the map holds another type. The Boolean
                // is unboxed into a primitive parameter, which is why it had to be checked for
                // null.
                navProperty.setDoNotTrack((Boolean) navDocument.getAnalyticParams().get(NavProperty.DO_NOT_TRACK_PROPERTY));
            } else {
                showWarningLog("AnalyticParams for NavEvent are NULL");
            }
        } else {
            showWarningLog("navDocument is NULL");
        }

        // Replaces the TimedProperty installed by TimedEvent's constructor, so the cast in
        // getProperty succeeds afterwards.
        setProperty(navProperty);
    }

    public void onDsLoadCompleted() {
        NavProperty navProperty = getProperty();
        // onDsLoadStart must run first. For example, a start at 1000 and a completion at 1450
        // store 450. With no start the base is 0, so the full current epoch time is stored.
        long dsDuration = System.currentTimeMillis() - dsLoadStartTimestamp;
        navProperty.setDsLoadDuration(dsDuration);
    }

    public void onDsLoadStart() {
        dsLoadStartTimestamp = System.currentTimeMillis();
    }

    public void setDs(DataSource dataSource) {
        if (dataSource == null) {
            return;
        }

        DataSource.Type dsType = dataSource.getSourceType();

        // UNDEFINED is stored as the string undefined, and any other type as its own getType. Only
        // JavaScript, Couch and URL sources add a second field: the script path under as_path, or
        // the url under request_url.
        if (dsType == DataSource.Type.UNDEFINED) {
            setDsType(DsTrackingParams.UNDEFINED.getType());
        } else {
            setDsType(dataSource.getSourceType().getType());
            switch (dsType) {
                case JavaScript:
                    String sourceCode = dataSource.getJsPath();
                    getProperty().setAsPath(sourceCode);
                    break;
                case Couch:
                case URL:
                    String url = dataSource.getSourceUrl();
                    getProperty().setRequestUrl(url);
                    break;
            }
        }
    }

    public void setDsType(String type) {
        getProperty().setDsType(type);
    }

    @VisibleForTesting
    public void setNavDocument(NavDoc navDocument) {
        this.navDocument = navDocument;
    }

    /**
     * Accepts any property type, but getProperty casts to NavProperty, so any other type makes
     * later getProperty calls throw.
     */
    @Override
    public void setProperty(AnalyticEventProperty property) {
        super.setProperty(property);
    }

    public void setRequestUrl(String requestUrl) {
        getProperty().setRequestUrl(requestUrl);
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    public enum DsTrackingParams {

        DURATION("ds_duration"),
        TYPE("ds_type"),
        REQUEST_URL("request_url"),
        AS_PATH("as_path"),
        DOCUMENT("document"),
        FSTG("frontstage"),
        UNDEFINED("undefined");

        private final String type;

        DsTrackingParams(final String type) {
            this.type = type;
        }

        /**
         * Matching ignores case, so ds_TYPE gives TYPE. Null gives null, and an unmatched string
         * gives UNDEFINED.
         */
        public static DsTrackingParams fromString(final String type) {
            if (type == null) {
                return null;
            }

            for (final DsTrackingParams value : DsTrackingParams.values()) {
                if (value.type.equalsIgnoreCase(type)) {
                    return value;
                }
            }

            return UNDEFINED;
        }

        public String getType() {
            return type;
        }
    }

    @Override
    public NavProperty getProperty() {
        return (NavProperty) super.getProperty();
    }
}
