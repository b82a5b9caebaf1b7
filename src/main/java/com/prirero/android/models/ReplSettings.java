package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoDocument;

/**
 * Replication settings
 */
public class ReplSettings extends PrireRoDocument {
    /**
     * Field names carry the m prefix, but Jackson maps them by the JSON names given in the
     * annotations.
     */
    @JsonProperty("batch_size")
    protected int mBatchSize;

    @JsonProperty("bulk_get")
    protected boolean mBulkGet;

    @JsonProperty("ignore_removed")
    protected boolean mIgnoreRemoved;

    @JsonProperty("rcouch_sync_enabled")
    protected boolean mRcouchSyncEnabled;

    @JsonProperty("repeat_interval")
    protected int mRepeatInterval;

    @JsonProperty("skip_delete_times")
    protected int mSkipDeleteTimes;

    @JsonProperty("type")
    protected String mType;

    /**
     * Jackson constructor
     */
    public ReplSettings() {
        super();
    }

    /**
     * Initialises and populates the ReplSettings object with default values.
     *
     * @return ReplSettings object
     */
    public static ReplSettings newInstanceWithDefaultValues() {
        // Defaults: batch 200, no bulk get, removed items not ignored, rcouch sync off, repeat
        // interval 120, skip delete times 3, repeated replication. The interval unit is not fixed
        // by this class.
        return new ReplSettings(200, false, false, false, 120, 3, ReplicationData.ReplicationType.REPEATED.toString());
    }

    public int getBatchSize() {
        return this.mBatchSize;
    }

    public int getRepeatInterval() {
        return this.mRepeatInterval;
    }

    public int getSkipDeleteTimes() {
        return this.mSkipDeleteTimes;
    }

    public String getType() {
        return this.mType;
    }

    public boolean isBulkGet() {
        return this.mBulkGet;
    }

    public boolean isIgnoreRemoved() {
        return this.mIgnoreRemoved;
    }

    public boolean isRcouchSyncEnabled() {
        return this.mRcouchSyncEnabled;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", mType)
                .add("repeat_interval", mRepeatInterval)
                .toString();
    }

    /***
     * Builds a ReplicationSetting from Raw values
     *
     * @param batchSize Maximum amount of docs to sync in one call.
     * @param bulkGet if BULK_GET will be used during replication
     * @param ignoreRemoved whether removed items are ignored
     * @param rcouchSyncEnabled whether rcouch sync is enabled
     * @param repeatInterval Interval between sync runs
     * @param skipDeleteTimes skip delete times setting
     * @param type Type of replication
     */
    public ReplSettings(int batchSize, boolean bulkGet, boolean ignoreRemoved, boolean rcouchSyncEnabled, int repeatInterval, int skipDeleteTimes, String type) {
        // Arguments are stored as given, with no range checks, so zero or negative values pass
        // through unchanged.
        this.mBatchSize = batchSize;
        this.mBulkGet = bulkGet;
        this.mIgnoreRemoved = ignoreRemoved;
        this.mRcouchSyncEnabled = rcouchSyncEnabled;
        this.mRepeatInterval = repeatInterval;
        this.mSkipDeleteTimes = skipDeleteTimes;
        this.mType = type;
    }
}
