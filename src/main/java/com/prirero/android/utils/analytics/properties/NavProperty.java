/*
 * Holds what a navigation event reports about the opened screen, on top of the timed base fields.
 * These are its id, the data-source type, url or script path, load duration, document fields and
 * connection mode. The constants are the keys for these values, and NavEvent also uses the
 * document_id, document_type and do_not_track keys to read a document's analytic params. Unset
 * strings stay null, dsLoadDuration stays 0 and doNotTrack stays false.
 */
package com.prirero.android.utils.analytics.properties;

/*
  Set of parameters which define which fragment is currently opened in the time.
 */

public class NavProperty extends TimedProperty implements AnalyticEventProperty {

    public static final String ID_PROPERTY = "id";
    public static final String DS_TYPE_PROPERTY = "ds_type";
    public static final String REQUEST_URL_PROPERTY = "request_url";
    public static final String AS_PATH_PROPERTY = "as_path";
    public static final String DS_DURATION_PROPERTY = "ds_duration";
    public static final String DOCUMENT_ID_PROPERTY = "document_id";
    public static final String DOCUMENT_TYPE_PROPERTY = "document_type";
    public static final String DO_NOT_TRACK_PROPERTY = "do_not_track";

    public static final String CONNECTION_STATUS_PROPERTY = "connection_status";

    private String id;
    private String dsType;
    /**
     * Milliseconds between NavEvent's onDsLoadStart and onDsLoadCompleted; 0 when no load was
     * timed.
     */
    private long dsLoadDuration;
    private String requestUrl;
    private String asPath;
    private String documentId;
    private String documentType;
    private boolean doNotTrack = false;

    private ConnectionModeType connectionMode;

    public NavProperty() {
        super();
    }

    public String getAsPath() {
        return asPath;
    }

    public ConnectionModeType getConnectionMode() {
        return connectionMode;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public long getDsLoadDuration() {
        return dsLoadDuration;
    }

    public String getDsType() {
        return dsType;
    }

    public String getId() {
        return id;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public boolean isDoNotTrack() {
        return doNotTrack;
    }

    public void setAsPath(String asPath) {
        this.asPath = asPath;
    }

    public void setConnectionMode(ConnectionModeType connectionMode) {
        this.connectionMode = connectionMode;
    }

    public void setDoNotTrack(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDsLoadDuration(long dsLoadDuration) {
        this.dsLoadDuration = dsLoadDuration;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Online or offline state, each holding the lowercase string that toString returns.
     */
    public enum ConnectionModeType {
        ONLINE("online"),
        OFFLINE("offline");

        private String value = "";

        ConnectionModeType(String value) {
            this.value = value;
        }

        /**
         * connect is unboxed, so it must be non-null: true gives ONLINE and false gives OFFLINE.
         */
        public static ConnectionModeType fromBoolean(Boolean connect) {
            return connect ? ONLINE : OFFLINE;
        }

        /**
         * Returns online or offline instead of the constant names.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }

}
