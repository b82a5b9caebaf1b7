/*
 * Builds the description of one replication between an event's local database and its node, in
 * either direction, serialized by Jackson under the snake_case keys on its fields. The static
 * factories all feed one constructor. It picks an id, the continuous flag, a source and a target,
 * and either a filter with query parameters or a set of document ids. It then copies bulk-get from
 * the event manifest and batch size and ignore-removed from the settings. ReplicationType maps the
 * settings' type string to continuity, and isValid checks that a non-upstream replication has a
 * filter or document ids to limit it.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class describes replication of data from node in or out
 *
 */
public class ReplicationData {
    /**
     * Document-id replications take the negation of this value, so they run once rather than
     * continuously.
     */
    private static final boolean DefaultContinuousReplicationValue = true;

    /**
     * Read once when the class loads; the constructor's precondition checks this application's
     * active event.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    @JsonProperty("_replication_id")
    protected String mReplicationId;

    @JsonProperty("connection_timeout")
    protected int mConnectionTimeout = 30 * 1000; // 30 sec

    @JsonProperty("continuous")
    protected boolean mContinuous = DefaultContinuousReplicationValue;

    @JsonProperty("node_db_uuid")
    protected String mNodeDbUuid;

    @JsonProperty("target")
    protected String mTarget;

    @JsonProperty("source")
    protected String mSource;

    /**
     * Kept out of the JSON; it is set only by the constructor and read through isUpstream.
     */
    @JsonIgnore
    protected boolean mIsUpstream;

    @JsonProperty("filter")
    protected String mFilter;

    @JsonProperty("query_params")
    protected Map<String, String> mQueryParams;

    @JsonProperty("doc_ids")
    protected Set<String> mDocsToReplicate;

    @JsonProperty("bulk_get")
    protected Boolean mBulkGet;

    @JsonProperty("batch_size")
    protected int mBatchSize;

    protected Boolean mIgnoreRemoved;

    private ReplicationData() {}

    /**
     * Replication id will be a _repl_type by default
     *
     * @param replType {@link com.prirero.android.models.ReplStreamType}
     * @param event
     */
    private ReplicationData(ReplSettings settings, ReplStreamType replType, Set<String> docs, PrireRoEvent event) {

        if (replType == null && docs == null && mApp.getActiveEvent() == null) {
            throw new IllegalArgumentException("Either stream type or doc ids are required");
        }


        // The stream type's id wins over the documents, so a typed replication with docs still
        // gets the type id. A doc-only one gets the set's string form, such as [a, b] for a
        // HashSet.
        String replementId = (replType != null) ? replType.id : docs.toString();

        setReplicationId(replementId);

        String localDB = PrireRoApi.getEventLocalDatabaseName(event);
        String remoteDB = PrireRoApi.getNodeDatabaseUrl(event);
        String upstreamDB = PrireRoApi.getIncomingDatabaseName(event);

        //If we have docs to replicate, the continuous param will be false
        if(docs == null) {
            //Otherwise the continuous param follows the replication type from the settings
            mContinuous = ReplicationType.fromString(settings.getType()).isContinuous;
        } else {
            mContinuous = !DefaultContinuousReplicationValue;
        }


        mNodeDbUuid = event.getNodeDbUuid();
        // Upstream pushes local changes into the incoming database with no filter; isValid accepts
        // it by its id alone.
        if (ReplStreamType.UPSTREAM == replType) {
            mTarget = upstreamDB;
            mSource = localDB;
            mIsUpstream = true;
        } else if (ReplStreamType.SYNCSTREAM == replType) {
            mTarget = localDB;
            mSource = remoteDB;
            mIsUpstream = false;
            mFilter = "_channels";
            mQueryParams = new HashMap<String, String>();
            mQueryParams.put("channels", "global," + event.getPersonId());
        } else {
            // Every other stream type pulls from the node into the local database as well.
            mTarget = localDB;
            mSource = remoteDB;
            mIsUpstream = false;

            if (docs == null) {
                // Without explicit documents the pull goes through the repl/owner view, keyed on a
                // JSON string: the quoted person id for PERSONAL, else the quoted word global.
                mFilter = "_view";
                mQueryParams = new HashMap<String, String>();
                mQueryParams.put("view", "repl/owner");

                if (ReplStreamType.PERSONAL == replType) {
                    mQueryParams.put("key", "\"" + event.getPersonId() + "\"");
                } else {
                    mQueryParams.put("key", "\"global\"");
                }

            } else {
                // With documents no filter is set, so isValid then depends on this set being
                // non-empty.
                mDocsToReplicate = docs;
            }
        }

        // These three come from the manifest and settings and apply to every stream type.
        mBulkGet = event.getEventManifest().isBulkGetEnabled();
        mBatchSize = settings.getBatchSize();
        mIgnoreRemoved = settings.isIgnoreRemoved();
    }

    /**
     * forDocIds and forStreamTypeAndDocIds pass the same arguments to the constructor, so they
     * build identical objects.
     */
    public static ReplicationData forDocIds(ReplSettings settings, ReplStreamType replType, Set<String> docs, PrireRoEvent event) {
        return new ReplicationData(settings, replType, docs, event);
    }

    public static ReplicationData forStreamType(ReplSettings settings, ReplStreamType replType, PrireRoEvent event) {
        return new ReplicationData(settings, replType, null, event);
    }

    public static ReplicationData forStreamTypeAndDocIds(ReplSettings settings, ReplStreamType replType, Set<String> docs, PrireRoEvent event) {
        return new ReplicationData(settings, replType, docs, event);
    }

    @SuppressWarnings("unused")
    private void setSource(String source) {
        mSource = source;
    }

    @SuppressWarnings("unused")
    private void setTarget(String target) {
        mTarget = target;
    }

    /**
     * Clears the replication id.
     */
    public void clearFields() {
        // Assigns null directly, unlike setReplicationId, which turns null into an empty string.
        mReplicationId = null;
    }

    /**
     * The getters are marked JsonIgnore so Jackson writes only the annotated fields.
     */
    @JsonIgnore
    public String getId() {
        return mReplicationId;
    }

    @JsonIgnore
    public boolean isContinuous() {
        return mContinuous;
    }

    @JsonIgnore
    public boolean isUpstream() {
        return mIsUpstream;
    }

    public boolean isValid() {
        if(ReplStreamType.UPSTREAM.id.equals(mReplicationId)) {
            return true;
        }
        // Otherwise valid when a filter is set or the document set is non-empty: a _view pull with
        // no docs passes, while an empty filter with an empty set fails.
        return !(Strings.isNullOrEmpty(mFilter) && !(mDocsToReplicate != null && !mDocsToReplicate.isEmpty()));
    }


    public void setDocsToReplicate(Set<String> docs) {
        this.mDocsToReplicate = docs;
    }

    public void setReplicationId(String replId) {
        // A null id is stored as an empty string.
        mReplicationId = Strings.nullToEmpty(replId);
    }


    @Override
    public String toString() {
        // Lists only the id, direction and continuity, not databases or filters.
        return MoreObjects.toStringHelper(this)
                .add("mReplicationId", mReplicationId)
                .add("mIsUpstream", mIsUpstream)
                .add("mContinuous", mContinuous)
                .toString();
    }

    public void setContinuous(boolean continuous) {
        this.mContinuous = continuous;
    }

    public enum ReplicationType {
        REPEATED("repeated"),
        CONT("cont"),
        CONTINOUS("continous"),
        CONTINUOUS("continuous");

        String replType;
        boolean isContinuous;

        private ReplicationType(String type) {
            this.replType = type;
            // Only REPEATED is non-continuous; the three other spellings all mean continuous.
            isContinuous = this.replType.equals("repeated") ? false : true;
        }


        public static ReplicationType fromString(String value) {
            if (value == null) {
                return REPEATED;
            } else {
                // Matches case-insensitively against each constant's string, so Continuous or cont
                // give continuous types. Null or any unmatched string, such as daily, falls back
                // to REPEATED and a run-once replication.
                for (ReplicationType replType : values()) {
                    String type = replType.toString();
                    if (value.equalsIgnoreCase(type)) {
                        return replType;
                    }
                }
            }
            return REPEATED;
        }

        public boolean isContinuous() {
            return this.isContinuous;
        }

        /**
         * Returns the lowercase string that fromString compares against, not the constant name.
         */
        public String toString() {
            return this.replType;
        }
    }

}
