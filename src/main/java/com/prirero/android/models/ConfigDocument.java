/*
 * Maps the app's configuration document from JSON: owner, event manifest, feature sections for
 * local notifications, on-demand replication and home, date settings, and flags. Getter and setter
 * auto-detection is off, so only the @JsonProperty fields take part in JSON binding. The feature
 * sections wrap a DataSource, from which the class builds source loaders and reload triggers.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class ConfigDocument extends PrireRoDocument {
    private static final long serialVersionUID = -3141141989781005546L;

    @JsonProperty("fp_owner")
    protected String mOwner;

    @JsonProperty("manifest")
    protected PrireRoEvent.EventManifest eventManifest;

    @JsonProperty("diagnostic_screen_disabled")
    protected boolean mDiagnosticScreenDisabled;

    @JsonProperty("requery_ds_interval")
    protected int mRequeryDsInterval = (int) TimeUnit.MILLISECONDS.toSeconds(ServiceManager.REQUERY_DS_INTERVAL_MILLIS);

    @JsonProperty("local_notifications")
    protected FunctionalityConfig mLocalNotifications;

    @JsonProperty("ondemand_replication")
    protected FunctionalityConfig mOnDemandReplicationData;

    @JsonProperty("datesettings")
    protected Map<String, Object> mDateSettings;

    @JsonProperty("home")
    private FunctionalityConfig homeConfig;

    @JsonProperty("web_socket_enabled")
    private boolean webSocketEnabled;

    public PrireRoEvent.EventManifest getEventManifest() {
        return eventManifest;
    }

    @JsonIgnore
    public DateTimeZone getEventTimeZone() {
        // Returns null when there are no date settings or no "timezone" entry; a present entry
        // must be a String, and an ID that Joda does not know makes forID throw
        // IllegalArgumentException.
        if (mDateSettings == null) {
            return null;
        }

        final String tz = (String) mDateSettings.get("timezone");
        if (tz == null) {
            return null;
        }

        return DateTimeZone.forID(tz);
    }

    public FunctionalityConfig getHomeConfig() {
        return homeConfig;
    }

    public ReloadTriggers getLocalNotificationsReloadTriggers() {
        // Requires the local_notifications section and its ds to be present.
        return mLocalNotifications.getDataSource().getReloadTriggers();
    }

    public SourceLoader getLocalNotificationsSourceLoader() {
        return SourceLoader.forDataSource(mLocalNotifications.getDataSource(), "localNotifications");
    }

    /**
     * Requires the ondemand_replication section and its ds to be present.
     */
    public SourceLoader getOnDemandReplicationSourceLoader() {
        return SourceLoader.forDataSource(mOnDemandReplicationData.getDataSource(), "onDemandReplication");
    }

    public String getOwner() {
        return mOwner;
    }

    public int getRequeryDsInterval() {
        return mRequeryDsInterval;
    }

    public boolean isLocalNotificationsEnabled() {
        // Needs both the section and its enabled flag, which is false unless the JSON sets it.
        return mLocalNotifications != null && mLocalNotifications.getEnabled();
    }

    public boolean isOnDemandReplicationEnabled() {
        // Presence of the section alone counts here; its enabled flag is not read.
        return mOnDemandReplicationData != null;
    }

    public boolean isWebSocketEnabled() {
        return webSocketEnabled;
    }

    public void setEventManifest(PrireRoEvent.EventManifest manifest) {
        this.eventManifest = manifest;
    }

    /**
     * One feature section of the config: a data source under "ds" and an enabled flag that
     * defaults to false.
     */
    public static class FunctionalityConfig implements Serializable {
        private static final long serialVersionUID = -6840134866081181123L;

        @JsonProperty("ds")
        protected DataSource mDataSource;

        @JsonProperty("enabled")
        protected boolean mEnabled = false;

        public DataSource getDataSource() {
            return mDataSource;
        }

        public boolean getEnabled() {
            return mEnabled;
        }
    }
}
