/*
 * Holds one event's persisted JSON state together with the live runtime handles built around it.
 * Jackson maps only fields annotated with @JsonProperty, because field, getter and setter
 * auto-detection are switched off for the class. Transient fields such as databases, documents and
 * caches are rebuilt at runtime and stay out of Java serialization. Data reads go through
 * getEventDatabase or getRxDatabase: these pick the device database once the initial load flag is
 * set, and the remote database before that. Some getters return fresh empty objects when nothing
 * is set, while others create their value on first call and keep it; nested types model the
 * manifest, its entries, the passenger name, time status and on-disk size.
 */
package com.prirero.android.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.BlobKey;
import com.couchbase.lite.CouchbaseLiteException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.CacheIfErrorRxDatabase;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.RxDatabase;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.UrlUtils;

import io.reactivecache2.ReactiveCache;
import io.victoralbertos.jolyglot.JacksonSpeaker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Entity that represents a single event
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class PrireRoEvent extends PrireRoDocument {

    /**
     * Zero milliseconds from the Unix epoch, used as the sentinel instant for missing start or end
     * times.
     */
    private static final int EPOCH_START = 0;

    /**
     * Returned by getStartDateTime and getEndDateTime when the description lacks a convertible
     * time, so toInvitation then carries 0 as the millisecond value.
     */
    public static final DateTime UNKNOWN_DATE_TIME = new DateTime(EPOCH_START);

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 703213544719977930L;

    /**
     * Kept out of both JSON and Java serialization, so a restored instance starts as false.
     */
    @JsonIgnore
    private transient boolean activating;

    /**
     * Used in place of the device database until the initial load completes; see getEventDatabase.
     */
    private transient PrireRoDatabase eventRemoteDatabase;
    protected transient SpotManNavDoc spotManDoc;
    protected transient BottomNavDoc bottomNavDoc;
    protected transient EventDocument eventDoc;
    protected transient ConfigDocument configDoc;
    private transient SettingsDocument settingsDocument;
    protected transient List<String> beforeStarts;
    protected transient Map<String, Object> translationDocument;
    protected transient String startWith;
    public transient boolean beforeStartExecuted;
    /**
     * Keyed by cache name and filled lazily by getReactiveCache.
     */
    private transient Map<String, ReactiveCache> reactiveCaches = new HashMap<>();

    @JsonProperty("rcouch_sync_enabled")
    protected boolean rcouchSyncEnabled;
    @JsonProperty("replicate_online_only_event")
    boolean replicateInOnlineOnly;
    @JsonProperty("initial_load_completed")
    boolean initialLoadCompleted = true;
    @JsonProperty("initial_replication_completed")
    boolean initialReplicationCompleted = false;
    @JsonProperty("loaded_kickbacks")
    boolean kickbacksLoaded = false;
    /**
     * setNodeUrl stores it without a trailing slash, and getNodeApiUrl appends the API path to it.
     */
    @JsonProperty("cloudinstance")
    protected String nodeUrl;
    @JsonProperty("private_key")
    protected String privateKey;
    @JsonProperty("mixpanel-pid")
    protected String mixPanelPid;
    @JsonProperty("stage")
    protected String stage;
    @JsonProperty("manifest")
    protected EventManifest manifest;
    /**
     * Filled from the event document by setEventDoc; getEventDescription substitutes an empty map
     * when this is null.
     */
    @JsonProperty("description")
    protected EventDescriptionMap eventDescription;
    /**
     * Together with eventId this defines equals and hashCode; it also feeds the X-PrireRo-ID value
     * and the mixpanel fallback.
     */
    @JsonProperty("pid")
    protected String personId;
    @JsonProperty("category_id")
    protected String categoryId;
    /**
     * Also keys the event settings store created by getEventSettingsDb.
     */
    @JsonProperty("eid")
    protected String eventId;
    @JsonProperty("shortcode")
    protected String shortcode;
    @JsonProperty("locked")
    protected boolean isLocked;
    @JsonProperty("auth_key")
    protected String serverAuthKey;
    @JsonProperty("is_invitation")
    protected boolean isInvitation = false;

    @JsonProperty("parent_event")
    protected String parentEvent;
    @JsonProperty("pax_name")
    protected PaxName paxName;
    @JsonProperty("actcode")
    protected String actcode;
    /**
     * When present, appended after the person id in the X-PrireRo-ID value.
     */
    @JsonProperty("event_uuid")
    protected String activationUuid;
    @JsonProperty("kickbacks")
    protected Set<String> kickbacks;
    @JsonProperty("event_image_local_file_name")
    protected String eventImageLocalFileName;

    /**
     * Opened lazily by getOrOpenDeviceDatabase or injected with setDeviceDatabase; it is null
     * until one of them runs.
     */
    protected transient PrireRoDatabase deviceDatabase;
    protected transient ActivatedPerson activatedPerson;
    protected transient KeyValueDb eventSettingsDb;

    /**
     * Excluded from JSON but, not being transient, still part of Java serialization.
     */
    @JsonIgnore
    boolean eventDataInitialized;

    /**
     * Computed on first access and cached afterwards
     */
    @JsonIgnore
    private transient String eventXPrireRoId;

    /**
     * Opens the local database on first call, under the name PrireRoApi derives for this event,
     * and reuses it afterwards; if opening throws, the field stays null and the next call tries
     * again.
     */
    public PrireRoDatabase getOrOpenDeviceDatabase() throws DatabaseAccessException {
        if (deviceDatabase == null) {
            deviceDatabase = PrireRoApplication.getInstance().getDeviceServer().openDatabase(PrireRoApi.getEventLocalDatabaseName(this));
        }
        return deviceDatabase;
    }

    /**
     * @return The database this event should use for accessing its data.
     * Normally, the local device db is used, but if the initial load
     * hasn't been completed, the event's remote database is used.
     */
    @JsonIgnore
    public PrireRoDatabase getEventDatabase() {
        // Returns the stored fields as they are. The device database is null here until
        // getOrOpenDeviceDatabase or setDeviceDatabase has run, and the remote one is null until
        // setEventRemoteDatabase has run.
        if (isInitialLoadCompleted()) {
            return deviceDatabase;
        } else {
            return eventRemoteDatabase;
        }
    }

    public RxDatabase getRxDatabase() {
        PrireRoDatabase eventDatabase = getEventDatabase();
        // Before the initial load, the remote database is wrapped in CacheIfErrorRxDatabase.
        // Afterwards the device database is returned directly, which compiles because
        // PrireRoDatabase is an RxDatabase.
        if (!isInitialLoadCompleted()) {
            return new CacheIfErrorRxDatabase(eventDatabase);
        }
        return eventDatabase;
    }

    @WorkerThread
    public EventSize getEventSize() {
        // Each file size is cut to whole mebibytes by integer division before being summed, so
        // three files of 900 KiB each add up to 0 rather than about 2.6.
        EventSize eventSize = new EventSize();
        // The main database file plus its -shm and -wal companions make up the database size; a
        // missing file contributes 0 because File.length returns 0 for it.
        eventSize.dbSize = getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/"
                + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite")) / (1024 * 1024);
        eventSize.dbSize += getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/"
                + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite-shm")) / (1024 * 1024);
        eventSize.dbSize += getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/"
                + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite-wal")) / (1024 * 1024);
        // Attachments live in a folder named like the database but without an extension, and its
        // contents are summed recursively.
        eventSize.attachmentSize = getFolderSize(new File(PrireRoApplication.getInstance()
                .getExternalFilesDir("db") + "/" + PrireRoApi.getEventLocalDatabaseName(this)))
                / (1024 * 1024);
        return eventSize;
    }

    /**
     * Recurses into directories and adds up plain file lengths; a path that is not a directory,
     * such as a missing one, yields File.length, which is 0 for it.
     */
    private static long getFolderSize(File folder) {
        long length = 0;
        if(folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                length += getFolderSize(file);
            }
        } else {
            length = folder.length();
        }
        return length;
    }

    @JsonIgnore
    @NonNull
    public PaxName getPaxName() {
        // A fresh empty PaxName is returned without being stored, so changes made to it are lost;
        // use sePaxName to set the name.
        return paxName == null ? new PaxName() : paxName;
    }

    @JsonIgnore
    public void sePaxName(Object fname, Object lname) {
        paxName = new PaxName(fname, lname);
    }

    @JsonIgnore
    public Map<String, String> getServerAuthHeaders() {
        // Guava's ImmutableMap.of throws on null values, so the auth key must be set before
        // calling. The id header itself is never null because getEventXPrireRoId falls back to NA.
        return ImmutableMap.of("X-Auth-Key", getServerAuthKey(),
                "X-PrireRo-ID", getEventXPrireRoId(),
                "User-Agent", PrireRoApplication.getInstance().getUserAgent()
        );
    }

    @JsonIgnore
    @NonNull
    public EventManifest getEventManifest() {
        // The empty fallback manifest is built on each call and not kept, so its getters return
        // null and isBulkGetEnabled returns false.
        return MoreObjects.firstNonNull(manifest, new EventManifest());
    }

    public void setInitialReplicationCompleted(boolean initialReplicationCompleted) {
        this.initialReplicationCompleted = initialReplicationCompleted;
    }

    public boolean isInitialReplicationCompleted() {
        return initialReplicationCompleted;
    }

    @Nullable
    public ReactiveCache getReactiveCache(String cacheName) {
        // containsKey, not a null check, decides whether to build, so a null result from a failed
        // build is cached too and that name is never rebuilt.
        if (!reactiveCaches.containsKey(cacheName)) {
            reactiveCaches.put(cacheName, getReactiveCacheInner(cacheName));
        }

        return reactiveCaches.get(cacheName);
    }

    @Nullable
    private ReactiveCache getReactiveCacheInner(String cacheName) {
        try {
            // Each cache name gets its own subdirectory, and entries are serialized with the
            // shared Jackson ObjectMapper through JacksonSpeaker.
            File internalEventCacheSubDir = CacheFileHelper.getInternalEventCacheSubDir(cacheName);

            JacksonSpeaker jacksonSpeaker = new JacksonSpeaker(ObjectMapperFactory.getObjectMapper());

            return new ReactiveCache.Builder().using(internalEventCacheSubDir, jacksonSpeaker);

        } catch (Exception e) {
            // Any failure, including a folder that cannot be created, is logged and becomes null
            // for the caller.
            Timber.e(e, "Unable to create folder for rx-cache");
            return null;
        }
    }

    public String getMixPanelPidEventually() {
        // Falls back to the person id when the stored value is null or empty; for example,
        // mixPanelPid "" with personId "p7" gives "p7".
        return mixPanelPid == null || mixPanelPid.isEmpty() ? personId : mixPanelPid;
    }

    @JsonIgnore
    public void setMixPanelPid(@NonNull String mixPanelPid) {
        // Rejects null with a NullPointerException carrying this message; an empty string is
        // accepted, and getMixPanelPidEventually then uses the person id.
        Preconditions.checkNotNull(mixPanelPid, "MixPanelPid is NULL!");
        this.mixPanelPid = mixPanelPid;
    }

    @JsonIgnore
    public Map<String, Object> getTranslationDocument() {
        return translationDocument;
    }

    @JsonIgnore
    public void setTranslationDocument(Map<String, Object> translationDocument) {
        this.translationDocument = translationDocument;
    }

    @JsonIgnore
    public String getNodeApiUrl() {
        // With nodeUrl "host" this gives "host/api/v1/"; a null nodeUrl yields "null/api/v1/"
        // through string concatenation.
        return this.nodeUrl + "/api/v1/";
    }

    @JsonIgnore
    public String getNodeDbUuid() {
        // Read from the manifest, so it is null when no manifest is set, because the empty
        // fallback has no uuid.
        return getEventManifest().getNodeDbUuid();
    }

    @JsonIgnore
    public String getParentEvent() {
        return parentEvent;
    }

    @JsonIgnore
    public void setParentEvent(String parentEvent) {
        this.parentEvent = parentEvent;
    }

    @JsonIgnore
    public SpotManNavDoc getSpotManDoc() {
        return spotManDoc;
    }

    @JsonIgnore
    public void setSpotManDoc(SpotManNavDoc spotManDoc) {
        this.spotManDoc = spotManDoc;
    }

    @JsonIgnore
    public BottomNavDoc getBottomNavDoc() {
        return bottomNavDoc;
    }

    @JsonIgnore
    public void setBottomNavDoc(BottomNavDoc bottomNavDoc) {
        this.bottomNavDoc = bottomNavDoc;
    }

    @JsonIgnore
    public String getCategoryId() {
        return categoryId;
    }

    @JsonIgnore
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonIgnore
    public EventDocument getEventDoc() {
        // Creates an empty EventDocument on first call and keeps it, unlike the manifest fallback,
        // so later changes to it persist.
        if (eventDoc == null) {
            eventDoc = new EventDocument();
        }
        return eventDoc;
    }

    public void setEventDoc(EventDocument eventDoc) {
        this.eventDoc = eventDoc;
        if (this.eventDoc != null) {
            // Copies the document's description into the JSON-mapped field so it is saved with the
            // event; a null document leaves the old description in place.
            this.eventDescription = eventDoc.getDescription();
        }
    }

    public boolean isEventDataInitialized() {
        return eventDataInitialized;
    }

    public void setEventDataInitialized(boolean eventDataInitialized) {
        this.eventDataInitialized = eventDataInitialized;
    }

    @JsonIgnore
    public ConfigDocument getConfigDoc() {
        return configDoc;
    }

    @JsonIgnore
    public void setConfigDoc(ConfigDocument configDoc) {
        this.configDoc = configDoc;
        // Also replaces the manifest with the config's own, so the argument must not be null.
        this.manifest = configDoc.getEventManifest();
    }

    @NonNull
    public SettingsDocument getSettingsDocument() {
        // Falls back to SettingsDocument.emptySettings() without storing the result.
        return MoreObjects.firstNonNull(settingsDocument, SettingsDocument.emptySettings());
    }

    public void setSettingsDocument(SettingsDocument settingsDocument) {
        this.settingsDocument = settingsDocument;
    }

    @JsonIgnore
    public String getPrivateKey() {
        return privateKey;
    }

    @JsonIgnore
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @JsonIgnore
    public String getEventId() {
        return eventId;
    }

    @JsonIgnore
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @JsonIgnore
    public void setBeforeStarts(List<String> beforeStarts) {
        this.beforeStarts = beforeStarts;
    }

    @JsonIgnore
    public List<String> getBeforeStarts() {
        return beforeStarts;
    }

    @JsonIgnore
    public void setBeforeStartExecuted(boolean beforeStartExecuted) {
        this.beforeStartExecuted = beforeStartExecuted;
    }

    @JsonIgnore
    public boolean isBeforeStartExecuted() {
        return beforeStartExecuted;
    }

    /**
     * Returns the primitive boxed. setInitialLoadCompleted unboxes its argument, so passing null
     * to it throws.
     */
    public Boolean isInitialLoadCompleted() {
        return initialLoadCompleted;
    }

    @JsonIgnore
    public void setInitialLoadCompleted(Boolean initialLoadCompleted) {
        this.initialLoadCompleted = initialLoadCompleted;
    }

    @JsonIgnore
    @Deprecated
    public PrireRoDatabase getDeviceDatabase() {
        return deviceDatabase;
    }

    @JsonIgnore
    public void setDeviceDatabase(PrireRoDatabase deviceDatabase) {
        this.deviceDatabase = deviceDatabase;
    }

    @JsonIgnore
    public ActivatedPerson getActivatedPerson() {
        if (activatedPerson == null) {
            // Builds an ActivatedPerson from an empty ordered map and keeps it; this path skips
            // the side effects that setActivatedPerson runs.
            activatedPerson = ActivatedPerson.newInstance(new LinkedHashMap<String, Object>());
        }
        return activatedPerson;
    }

    @JsonIgnore
    public void setActivatedPerson(ActivatedPerson activatedPerson) {
        // Null is ignored. The order matters: the pax name is set before ReportingUtils reads it
        // back through getPaxName, so the reported name matches the new person.
        if (activatedPerson != null) {
            this.activatedPerson = activatedPerson;
            RenderValues.setActivatedPerson(activatedPerson);
            sePaxName(activatedPerson.getFName(), activatedPerson.getLName());
            MeDoc.getAndSaveAsync();
            ReportingUtils.setUserNameDescription(getPaxName().getStringUserName());
        }
    }

    @JsonIgnore
    @NonNull
    public String getEventXPrireRoId() {
        if (eventXPrireRoId == null) {
            // With person p1 and activation u1 this is "p1/u1"; without an activation id it is the
            // person id, and it is NA only when both are null. Because the value is kept, later
            // changes to either id do not show here.
            eventXPrireRoId = MoreObjects.firstNonNull((getActivationUuid() != null) ? (getPersonId() + "/" + getActivationUuid()) : getPersonId(), "NA");
        }
        return eventXPrireRoId;
    }

    @JsonIgnore
    public KeyValueDb getEventSettingsDb() {
        if (eventSettingsDb == null) {
            // The settings store is bound to the event id at first call; changing the id
            // afterwards keeps the old store.
            eventSettingsDb = new KeyValueDb(getEventId());
        }
        return eventSettingsDb;
    }

    protected String eventImageUrlEnding() {
        // Looks up the img entry of the description in the system language;
        // getEventImageDbAttachmentName turns it into an attachment name.
        return TrHelper.getInstance().findWithSystemLanguage("img", getEventDescription());
    }

    public String getEventImageLocalFileName() {
        return eventImageLocalFileName;
    }

    public void setEventImageLocalFileName(String eventImageLocalFileName) {
        this.eventImageLocalFileName = eventImageLocalFileName;
    }

    public boolean isTestEvent() {
        return eventDoc.isTestEvent;
    }

    @JsonIgnore
    public ReportingUtils.UserName getReportingUsername() {
        // Bundles the event, person and activation ids for reporting.
        return new ReportingUtils.UserName(getEventId(), getPersonId(),
                getActivationUuid());
    }

    @JsonIgnore
    public DateTime getStartDateTime() {
        // start_time holds seconds and is converted to milliseconds, so 1500000000 becomes
        // 1500000000000; when the conversion yields null, the epoch sentinel is returned.
        Long startTime = CouchTyper.toLong(getEventDescription().get("start_time"));
        return startTime != null ? new DateTime(TimeUnit.SECONDS.toMillis(startTime)) : UNKNOWN_DATE_TIME;
    }

    @JsonIgnore
    public DateTime getEndDateTime() {
        // Same conversion as the start time, using end_time.
        Long endTime = CouchTyper.toLong(getEventDescription().get("end_time"));
        return endTime != null ? new DateTime(TimeUnit.SECONDS.toMillis(endTime)) : UNKNOWN_DATE_TIME;
    }

    @JsonIgnore
    public String getTimeZone() {
        // Returns null when the description has no timezone, since null is passed as the fallback.
        return CouchTyper.toString(getEventDescription().get("timezone"), null);
    }

    @JsonIgnore
    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    @JsonIgnore
    public String getShortCode() {
        return shortcode;
    }

    public boolean isKickbacksLoaded() {
        return kickbacksLoaded;
    }

    public void setKickbacksLoaded(boolean kickbacksLoaded) {
        this.kickbacksLoaded = kickbacksLoaded;
    }

    @JsonIgnore
    public void setKickbacks(Set<String> kickbacks) {
        this.kickbacks = kickbacks;
    }

    public Set<String> getKickbacks() {
        return kickbacks;
    }

    public boolean isLocked() {
        return isLocked;
    }

    @JsonIgnore
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @JsonIgnore
    public String getPersonId() {
        return personId;
    }

    @JsonIgnore
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @JsonIgnore
    public String getNodeUrl() {
        return nodeUrl;
    }

    @JsonIgnore
    public void setNodeUrl(String nodeUrl) {
        // Strips exactly one trailing slash, so "host//" becomes "host/"; a null argument throws.
        this.nodeUrl = nodeUrl.endsWith("/") ?
                nodeUrl.substring(0, nodeUrl.length() - 1) : nodeUrl;
    }

    @JsonIgnore
    public String getServerAuthKey() {
        return serverAuthKey;
    }

    @JsonIgnore
    public void setServerAuthKey(String serverAuthKey) {
        this.serverAuthKey = serverAuthKey;
    }

    @JsonIgnore
    public boolean hasAuthKey() {
        // True only for a key that is neither null nor empty.
        return !Strings.isNullOrEmpty(serverAuthKey);
    }

    public String getEventName() {
        // The title entry of the description in the system language.
        return TrHelper.getInstance().findWithSystemLanguage("title", getEventDescription());
    }

    @JsonIgnore
    public String getActivationUuid() {
        return activationUuid;
    }

    @JsonIgnore
    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    @JsonIgnore
    public boolean isRcouchSyncEnabled() {
        return rcouchSyncEnabled;
    }

    public boolean isInstantActivationAllowed() {
        // Presence of the manifest entry is enough; its contents are not inspected.
        return getEventManifest().getInstantActivation() != null;
    }

    private boolean isOnlineOnlyEvent () {
        return getEventManifest().getOnlineOnly() != null;
    }

    public boolean isOnlineOnly() {
        // Online-only applies when the manifest declares the entry and replication in online-only
        // mode is off.
        return isOnlineOnlyEvent() && !isReplicateInOnlineOnly();
    }

    @JsonIgnore
    public void setRcouchSyncEnabled(boolean rcouchSyncEnabled) {
        this.rcouchSyncEnabled = rcouchSyncEnabled;
    }

    public void setEventRemoteDatabase(PrireRoDatabase eventRemoteDatabase) {
        this.eventRemoteDatabase = eventRemoteDatabase;
    }

    public PrireRoDatabase getEventRemoteDatabase() {
        return eventRemoteDatabase;
    }

    public boolean isReplicateInOnlineOnly() {
        return replicateInOnlineOnly;
    }

    public void setReplicateInOnlineOnly(boolean replicateInOnlineOnly) {
        this.replicateInOnlineOnly = replicateInOnlineOnly;
    }

    public boolean isInvitation() {
        return isInvitation;
    }

    public void setIsInvitation(boolean isInvitation) {
        this.isInvitation = isInvitation;
    }

    @JsonIgnore
    public String getActcode() {
        return actcode;
    }

    @JsonIgnore
    public String getStartWith() {
        return startWith;
    }

    @JsonIgnore
    public void setStartWith(String startWith) {
        this.startWith = startWith;
    }

    @JsonIgnore
    public String getStage() {
        return stage;
    }

    @JsonIgnore
    public void setStage(String stage) {
        this.stage = stage;
    }

    @JsonIgnore
    public void setManifest(EventManifest manifest) {
        this.manifest = manifest;
    }

    @JsonIgnore
    public void setActcode(String actcode) {
        this.actcode = actcode;
    }

    public Invitation toInvitation() {
        // Dates missing from the description become 0 millis through the epoch sentinel; title,
        // subtitle and venue are passed as raw description values, not the translated text
        // getEventName returns.
        return new Invitation(
                getActcode(),
                getEventId(),
                getPersonId(),
                getEventName(),
                getStartDateTime().getMillis(),
                getEndDateTime().getMillis(),
                getNodeUrl(),
                getCategoryId(),
                getEventDescription().get("title"),
                getEventDescription().get("subtitle"),
                getEventDescription().get("venue"),
                getStage()
        );
    }

    @JsonIgnore
    public EventDescriptionMap getEventDescription() {
        // An absent description yields a new empty map on each call, not stored, and any two such
        // maps compare equal under EventDescriptionMap's event_key rule.
        return eventDescription == null ? new EventDescriptionMap() : eventDescription;
    }

    @WorkerThread
    public synchronized void calculateEventImageFilePath() throws DatabaseAccessException, DatabaseOperationException {
        // Opens the device database itself rather than going through getEventDatabase, so it reads
        // locally even before the initial load completes.
        PrireRoDatabase localDb = getOrOpenDeviceDatabase();
        // The attachment is looked up on the document with the event id, under the name from
        // getEventImageDbAttachmentName; when none exists, the stored file name is left unchanged.
        final Attachment attachment = localDb.getAttachmentLocalDB(
                getEventId(), getEventImageDbAttachmentName());
        if (attachment != null) {
            // The file name is the BlobKey built from the attachment's digest metadata, followed
            // by .blob.
            setEventImageLocalFileName(new BlobKey((String) attachment.getMetadata().get("digest")) + ".blob");
            try {
                attachment.getContent().close();
            } catch (IOException | CouchbaseLiteException e) {
                // ignore, it's read-only stream anyway so nothing bad will happen
                // just need to close to prevent leak
            }
        }
    }

    @NonNull
    public String getEventImageDbAttachmentName() {
        // Strips the leading slash from the translated img path so it matches the attachment name
        // in the database.
        return UrlUtils.removeLeadingSlash(eventImageUrlEnding());
    }

    @Override
    public int hashCode() {
        // Uses the same two ids as equals, so equal events hash alike.
        return Objects.hashCode(eventId, personId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PrireRoEvent))
            return false;
        PrireRoEvent other = (PrireRoEvent) obj;
        // Equality rests only on the event and person ids; databases, flags and documents are
        // ignored, and two events with both ids null are equal.
        if (!Objects.equal(eventId, other.eventId)
                || !Objects.equal(personId, other.personId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists only the node url, the two ids and the load flag; every other field is left out.
        return MoreObjects.toStringHelper(this)
                .add("cloudInstance", nodeUrl)
                .add("eid", eventId)
                .add("pid", personId)
                .add("initialLoadCompleted", initialLoadCompleted)
                .toString();
    }

    public boolean isActivating() {
        return activating;
    }

    public void setActivating(boolean activating) {
        this.activating = activating;
    }

    /**
     * Description entries whose equality and hash look only at event_key.
     */
    public static class EventDescriptionMap extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 2701906535528674280L;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof EventDescriptionMap))
                return false;

            EventDescriptionMap that = (EventDescriptionMap) o;
            // Two maps with the same event_key, or both lacking it, are equal even if every other
            // entry differs.
            return Objects.equal(this.get("event_key"), that.get("event_key"));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(get("event_key"));
        }
    }

    /**
     * Holds first and last name as raw JSON values; getStringName turns each into text.
     */
    public static class PaxName implements Serializable {
        @JsonProperty("fname")
        public Object fname;
        @JsonProperty("lname")
        public Object lname;

        public PaxName() {

        }

        public PaxName(Object fname, Object lname) {
            super();
            this.fname = fname;
            this.lname = lname;
        }

        @NonNull
        private String getStringName(Object name) {
            // Strings pass through CouchTyper, maps are translated, and anything else, null
            // included, becomes an empty string.
            if (name instanceof String) {
                return CouchTyper.toString(name);
            } else if (name instanceof Map) {
                // Translated names are resolved by the current or event locale.
                return TrHelper.getInstance().getStringByCurrentOrEventLocale(CouchTyper.toMap(name));
            }

            return "";
        }

        @JsonIgnore
        public Object getFirstName() {
            return getStringName(fname);
        }

        @JsonIgnore
        public Object getLastName() {
            return getStringName(lname);
        }

        public String getStringUserName() {
            // Joins the two with a single space, so with both names missing the result is one
            // space.
            return getFirstName() + " " + getLastName();
        }

        @Override
        public String toString() {
            return getStringUserName();
        }
    }

    /**
     * Getter and setter auto-detection is off, and both fields are transient and ignored by
     * Jackson, so entries parsed from JSON leave them null.
     */
    @JsonAutoDetect(isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public static class ManifestEntry implements Serializable {

        private static final long serialVersionUID = -3825842194251254387L;

        @JsonIgnore
        protected transient Map<String, String> mRequires;

        @JsonIgnore
        protected transient String mVersion;

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (!getClass().isInstance(object)) {
                return false;
            }

            ManifestEntry that = (ManifestEntry) object;
            return Objects.equal(this.mRequires, that.mRequires)
                    && Objects.equal(this.mVersion, that.mVersion);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mRequires, mVersion);
        }

        @NonNull
        protected MoreObjects.ToStringHelper getToStringHelper() {
            // omitNullValues keeps null fields out, and subclasses append their own fields to this
            // helper.
            return MoreObjects.toStringHelper(this)
                    .add("mRequires", mRequires)
                    .add("mVersion", mVersion)
                    .omitNullValues();
        }

        @Override
        public String toString() {
            return getToStringHelper().toString();
        }
    }

    public static class ManifestEntryEnableAware extends ManifestEntry {

        @JsonProperty("enabled")
        EnabledWrapper enabledWrapper;

        @Override
        public int hashCode() {
            // Combines the base hash with the wrapper so it agrees with equals.
            return Objects.hashCode(super.hashCode(), enabledWrapper);
        }

        @Override
        public boolean equals(Object object) {
            // The cast runs only after super.equals has confirmed that the object is an instance
            // of this subclass.
            return super.equals(object) && Objects.equal(enabledWrapper, ((ManifestEntryEnableAware)object).enabledWrapper);
        }

        @NonNull
        @Override
        public String toString() {
            return getToStringHelper()
                    .add("enabledWrapper", enabledWrapper)
                    .toString();
        }

        public boolean isEnabled() {
            // Enabled only when the enabled object exists and its android flag is true; a missing
            // or null flag counts as disabled.
            return enabledWrapper != null && enabledWrapper.isEnabledForAndroid();
        }

        private static class EnabledWrapper implements Serializable {
            @JsonProperty("android")
            Boolean enabledForAndroid;

            private boolean isEnabledForAndroid() {
                // Unboxes safely by treating null as false.
                return enabledForAndroid != null && enabledForAndroid;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o)
                    return true;
                if (!(o instanceof EnabledWrapper))
                    return false;

                EnabledWrapper that = (EnabledWrapper) o;
                return Objects.equal(this.enabledForAndroid, that.enabledForAndroid);
            }

            @Override
            public int hashCode() {
                return Objects.hashCode(enabledForAndroid);
            }

            @Override
            public String toString() {
                return MoreObjects.toStringHelper(this)
                        .add("enabledForAndroid", enabledForAndroid)
                        .toString();
            }
        }
    }

    @JsonAutoDetect(isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    public static class EventManifest implements Serializable {

        private static final long serialVersionUID = -3781691953362164224L;

        @JsonProperty("db_uuid")
        protected String nodeDbUuid;

        @JsonProperty("activation-flow")
        protected ManifestEntry activationFlow;

        @JsonProperty("appscripts")
        protected ManifestEntry appScripts;

        @JsonProperty("context-activatedperson_extensions")
        protected ManifestEntry contextActivatedPersonExtensions;

        @JsonProperty("context-fpvault")
        protected ManifestEntry contextFpVault;

        @JsonProperty("context-settings")
        protected ManifestEntry contextSettings;

        @JsonProperty("pax-photo")
        protected ManifestEntry paxPhoto;

        @JsonProperty("timezone-configuration")
        protected ManifestEntry timezoneConfiguration;

        @JsonProperty("home-blocks")
        protected ManifestEntry homeBlocksConfig;

        @JsonProperty("event-lock")
        protected ManifestEntry eventLock;

        @JsonProperty("ibeacons")
        protected ManifestEntry ibeacons;

        @JsonProperty("event-access-validation")
        protected ManifestEntry eventAccessValidation;

        @JsonProperty("instant-activation")
        public ManifestEntry instantActivation;

        @JsonProperty("online-only-native-apps")
        public ManifestEntry onlineOnly;

        @JsonProperty("bulk-get")
        public ManifestEntryEnableAware bulkGet;

        public String getNodeDbUuid() {
            return nodeDbUuid;
        }

        public ManifestEntry getOnlineOnly() {
            return onlineOnly;
        }

        public ManifestEntry getActivationFlow() {
            return activationFlow;
        }

        public ManifestEntry getAppScripts() {
            return appScripts;
        }

        public ManifestEntry getContextActivatedPersonExtensions() {
            return contextActivatedPersonExtensions;
        }

        public ManifestEntry getContextFpVault() {
            return contextFpVault;
        }

        public ManifestEntry getContextSettings() {
            return contextSettings;
        }

        public ManifestEntry getPaxPhoto() {
            return paxPhoto;
        }

        @Nullable
        public ManifestEntry getEventTimezoneConfiguration() {
            return timezoneConfiguration;
        }

        public ManifestEntry getHomeBlocksConfig() {
            return homeBlocksConfig;
        }

        public ManifestEntry getEventLockConfiguration() {
            return eventLock;
        }

        public ManifestEntry getIbeacons() {
            return ibeacons;
        }

        public ManifestEntry getEventAccessValidation() {
            return eventAccessValidation;
        }

        public void setActivationFlow(ManifestEntry activationFlow) {
            this.activationFlow = activationFlow;
        }

        public void setAppScripts(ManifestEntry appScripts) {
            this.appScripts = appScripts;
        }

        public void setContextActivatedPersonExtensions(ManifestEntry contextActivatedPersonExtensions) {
            this.contextActivatedPersonExtensions = contextActivatedPersonExtensions;
        }

        public void setContextFpVault(ManifestEntry contextFpVault) {
            this.contextFpVault = contextFpVault;
        }

        public void setContextSettings(ManifestEntry contextSettings) {
            this.contextSettings = contextSettings;
        }

        public void setPaxPhoto(ManifestEntry paxPhoto) {
            this.paxPhoto = paxPhoto;
        }

        public void setTimezoneConfiguration(ManifestEntry timezoneConfiguration) {
            this.timezoneConfiguration = timezoneConfiguration;
        }

        public void setHomeBlocksConfig(ManifestEntry homeBlocksConfig) {
            this.homeBlocksConfig = homeBlocksConfig;
        }

        public void setEventLockConfiguration(ManifestEntry eventLock) {
            this.eventLock = eventLock;
        }

        public void setIbeacons(ManifestEntry ibeacons) {
            this.ibeacons = ibeacons;
        }

        public void setEventAccessValidation(ManifestEntry eventAccessValidation) {
            this.eventAccessValidation = eventAccessValidation;
        }

        public ManifestEntry getInstantActivation() {
            return instantActivation;
        }

        public boolean isBulkGetEnabled() {
            // True only when the bulk-get entry exists and its android flag is true.
            return bulkGet != null && bulkGet.isEnabled();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (!(object instanceof EventManifest)) {
                return false;
            }

            EventManifest that = (EventManifest) object;
            // Compares all fifteen fields, while hashCode and toString cover only the first
            // twelve; the smaller hash set still gives equal manifests equal hashes.
            return Objects.equal(this.nodeDbUuid, that.nodeDbUuid)
                    && Objects.equal(this.activationFlow, that.activationFlow)
                    && Objects.equal(this.appScripts, that.appScripts)
                    && Objects.equal(this.contextActivatedPersonExtensions, that.contextActivatedPersonExtensions)
                    && Objects.equal(this.contextFpVault, that.contextFpVault)
                    && Objects.equal(this.contextSettings, that.contextSettings)
                    && Objects.equal(this.paxPhoto, that.paxPhoto)
                    && Objects.equal(this.timezoneConfiguration, that.timezoneConfiguration)
                    && Objects.equal(this.homeBlocksConfig, that.homeBlocksConfig)
                    && Objects.equal(this.eventLock, that.eventLock)
                    && Objects.equal(this.ibeacons, that.ibeacons)
                    && Objects.equal(this.eventAccessValidation, that.eventAccessValidation)
                    && Objects.equal(this.instantActivation, that.instantActivation)
                    && Objects.equal(this.onlineOnly, that.onlineOnly)
                    && Objects.equal(this.bulkGet, that.bulkGet);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(
                    nodeDbUuid, activationFlow, appScripts, contextActivatedPersonExtensions,
                    contextFpVault, contextSettings, paxPhoto, timezoneConfiguration, homeBlocksConfig,
                    eventLock, ibeacons, eventAccessValidation
            );
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("nodeDbUuid", nodeDbUuid)
                    .add("activationFlow", activationFlow)
                    .add("appScripts", appScripts)
                    .add("contextActivatedPersonExtensions", contextActivatedPersonExtensions)
                    .add("contextFpVault", contextFpVault)
                    .add("contextSettings", contextSettings)
                    .add("paxPhoto", paxPhoto)
                    .add("timezoneConfiguration", timezoneConfiguration)
                    .add("homeBlocksConfig", homeBlocksConfig)
                    .add("eventLock", eventLock)
                    .add("ibeacons", ibeacons)
                    .add("eventAccessValidation", eventAccessValidation)
                    .omitNullValues()
                    .toString();
        }
    }

    public enum EventTimeStatus {
        SELECTED("SELECTED"),
        TESTING("TESTING"),
        CURRENT("CURRENT"),
        UPCOMING("UPCOMING"),
        PAST("PAST"),
        UNKNOWN("UNKNOWN");

        private final String statusString;

        EventTimeStatus(String statusString) {
            this.statusString = statusString;
        }

        /**
         * Matches the status text without regard to case; any other value, null included, falls
         * back to PAST, so UNKNOWN comes only from the text unknown.
         */
        public static EventTimeStatus fromString(String value) {
            for (EventTimeStatus status : EventTimeStatus.values()) {
                if (status.statusString.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            // Fallback to past for unknown strings
            return PAST;
        }

        public String getStatusString() {
            return statusString;
        }
    }

    /**
     * Both sizes are whole mebibytes, truncated as getEventSize computes them.
     */
    public static class EventSize {

        public long dbSize;
        public long attachmentSize;

    }
}
