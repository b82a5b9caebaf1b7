package com.prirero.android.models;

import android.os.Looper;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.support.FileDirUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.tasks.LocalDbTask.LocalDbException;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Singleton-style holder of the "me" document: accounts, joined events, lock data and the last
 * opened event. It is persisted to a key-value database first and to Couchbase as a fallback.
 */
public class MeDoc extends PrireRoDocument {
    public static final String DOCUMENT_ID = "me";

    protected static final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    protected static final String TAG = MeDoc.class.getSimpleName();
    protected static MeDoc instance;
    private static PrireRoDatabase cblPrireRoDb;

    /**
     * Loads the MeDoc once (key-value database first, Couchbase as fallback) and caches it, so that
     * every subscriber of get() works on the same instance.
     */
    private static Single<MeDoc> meDocSingle = Single.fromCallable(MeDoc::getMeDocKeyValueSync)
            .onErrorReturn(ex -> getCblMeDoc())
            .doOnSuccess(meDoc -> instance = meDoc)
            .cache()
            .subscribeOn(Schedulers.io());

    private static final KeyValueDb keyValueDb = new KeyValueDb("MeDatabase");

    private static final long serialVersionUID = -4317172683510934104L;

    @JsonProperty("accounts")
    private Map<String, AccountType> accountsMap;

    @JsonProperty("events")
    private Map<String, PrireRoEvent> eventMap;

    @JsonProperty("last_event")
    private String lastEventKey;

    @JsonProperty("locked_events")
    private Map<String, LockData> lockedEvents;

    @JsonProperty("public_app_code")
    private String publicAppCode;

    @JsonProperty("landing_event")
    String landingEvent;

    private MeDoc() {
        // Still need default constructor for Jackson.
    }

    /**
     * Returns the cached Me document if possible. First time it is saved to PrireRo local
     * database if it is a new instance.
     *
     * @return current instance of MeDoc
     */
    public static Single<MeDoc> get() {
        return meDocSingle;
    }

    /**
     * Asynchronously obtain the MeDoc and save it.
     */
    public static void getAndSaveAsync() {
        get().subscribe(MeDoc::saveAsync,
                error -> PrireRoLog.e(TAG, "Unable to load Me Doc.", error));
    }

    /**
     * Use only when you are for 100% sure that me document is loaded earlier and you are not able to
     * use RX. Use {@link MeDoc#get()} method whenever possible.
     *
     * @return will return meDoc cached instance if it exists or null
     */
    @Deprecated()
    public static MeDoc getCachedMeDocument() {
        return instance;
    }

    /**
     * Reads the doc from Couchbase. If that read fails with a DatabaseOperationException, a blank
     * doc with id "me" is created there. Either way the result is copied into the key-value
     * database, where a write failure is only logged.
     */
    private static MeDoc getCblMeDoc() throws LocalDbException {
        MeDoc meDoc;
        try {
            meDoc = getCblPrireRoDb().get(MeDoc.class, DOCUMENT_ID);
        } catch (DatabaseOperationException e) {
            meDoc = new MeDoc();
            meDoc.setId(DOCUMENT_ID);
            try {
                getCblPrireRoDb().create(meDoc);
            } catch (DatabaseOperationException e2) {
                // Each failure path throws its own code (1220, 1225, 1226) with the same message
                // key, so the logs can tell the paths apart.
                throw new LocalDbException(1226, "general.startup_failed", e2);
            } catch (IOException e2) {
                throw new LocalDbException(1225, "general.startup_failed", e2);
            }
        } catch (IOException e) {
            throw new LocalDbException(1220, "general.startup_failed", e);
        }
        try {
            keyValueDb.put(DOCUMENT_ID, meDoc);
        } catch (KeyValueDb.KeyValueDbException e) {
            Timber.e("unable to save me document in key value database", e);
        }
        return meDoc;
    }

    /**
     * Opens "dbdev-prirero" lazily and reuses the handle. The null check is unsynchronized, so two
     * concurrent first calls may each open the database.
     */
    public static PrireRoDatabase getCblPrireRoDb() throws LocalDbException {
        if (cblPrireRoDb == null) {
            PrireRoServer couchbaseConnection = prireRoApplication.getDeviceServer();
            if (couchbaseConnection == null) {
                // Thrown unchecked rather than as LocalDbException, so callers that catch only
                // LocalDbException will not see it.
                throw new IllegalStateException("No CouchbaseConnection present.");
            }

            try {
                cblPrireRoDb = couchbaseConnection.openDatabase("dbdev-prirero", true);
            } catch (DatabaseAccessException e) {
                // For now just throw the exception so that the user gets a generic message
                throw new LocalDbException(1203, "general.startup_failed", e);
            }
        }
        return cblPrireRoDb;
    }

    /**
     * Returns the built name of the cache dir for the PrireRo event represented by the PrireRoEvent passed. It uses the {@link PrireRoEvent#getEventId()} together with a dash and the {@link PrireRoEvent#getPersonId()} to make it unique
     *
     * @param prireRoEvent the event to build the name from
     * @return string representing the unique name of the event in the cache dir
     */
    public static String getEventUniqueCacheDirName(PrireRoEvent prireRoEvent) {
        // For example, event "e1" with person "p9" gives "e1-p9". This is the same form
        // getEventLocalDatabaseKey uses for its fallback key.
        return prireRoEvent.getEventId() + "-" + prireRoEvent.getPersonId();
    }

    /**
     * Obtains the current MeDoc document from cache (key-value database). Must be called from a non-ui thread.
     * @return a meDoc or throws a KeyValueDbException
     * @throws KeyValueDb.KeyValueDbException Exception from KeyValuesDb
     */
    @WorkerThread
    public static MeDoc getMeDocKeyValueSync() throws KeyValueDb.KeyValueDbException {
        // Reads instance into a local once, so a concurrent write to instance cannot change the
        // result between the null check and the return.
        MeDoc cachedInstance = instance;
        if (cachedInstance != null)
            return cachedInstance;
        else
            return keyValueDb.get(DOCUMENT_ID, MeDoc.class);
    }

    /**
     * Call on a serial non Ui thread.
     *
     * This method is for legacy code. Instead use RX {@link MeDoc#get()} method whenever possible.
     *
     * @return will return current MeDoc from cache, if this method is called for the first time
     * it will load it from the key-value database or, failing that, from Couchbase
     * @throws LocalDbException if unable too load for any reason.
     */
    @Deprecated() // use an rx wrapper & onSuccess if possible.
    @WorkerThread
    public static MeDoc getMeDocSync() throws LocalDbException {
        // Tries the key-value database first. A failure there is only logged, and the second null
        // check then falls through to Couchbase.
        if (instance == null) {
            try {
                instance = getMeDocKeyValueSync();
            } catch (KeyValueDb.KeyValueDbException e) {
                Timber.e("Unable to load me doc from key value databsee", e);
            }
        }
        if (instance == null) {
            instance = getCblMeDoc();
        }
        return instance;
    }

    /**
     * Called when the key-value save fails. It drops the stale key-value copy before writing to
     * Couchbase, so a later load cannot pick up the older version. If the removal fails, the
     * Couchbase save is skipped and the error propagates.
     */
    private void handleKeyValueSaveError(Throwable exception)
            throws KeyValueDb.KeyValueDbException, LocalDbException {
        Timber.e("Unable to save me doc to Key-Value db");
        ReportingUtils.logHandledException(exception, "Unable to save me doc to Key-Value db");
        try {
            removeMeFromKeyValue();
            saveMeDocumentCbl();
        } catch (LocalDbException couchError) {
            Timber.e("Unable to save me doc to couch");
            ReportingUtils.logHandledException(couchError, "Unable to save me doc to couch");
            throw couchError;

        }
    }

    /**
     * Creates a blank instance for automated tests.
     */
    @VisibleForTesting
    public static MeDoc newInstanceForTesting() {
        return new MeDoc();
    }

    private void removeMeFromKeyValue() throws KeyValueDb.KeyValueDbException {
        try {
            keyValueDb.remove(DOCUMENT_ID);
        } catch (KeyValueDb.KeyValueDbException e) {
            Timber.e("Unable to remove me doc. Skipping save to couch");
            ReportingUtils.logHandledException(e, "Unable to remove me doc. Skipping save to couch");
            throw e;
        }
    }

    private void saveMeDocCblInner() throws IOException {
        if (isNew()) {
            getCblPrireRoDb().create(this);
        } else {
            getCblPrireRoDb().update(this);
        }
    }

    /**
     * Writes the static instance, not this. The two are the same object only once the doc has been
     * loaded through get or getMeDocSync.
     */
    private void saveMeDocKeyValue() throws KeyValueDb.KeyValueDbException {
        synchronized (this) {
            keyValueDb.put(DOCUMENT_ID, instance);
        }
    }

    /**
     * On any non-Ui thread.
     *
     * @throws LocalDbException when we can not save the doc into local db
     */
    private void saveMeDocumentCbl() throws LocalDbException, IllegalStateException,
            IllegalArgumentException {
        // Checked before locking, so an unloaded doc or a wrong thread fails fast without touching
        // either database.
        validateSaveState();

        // Allow for self-synchronization. There should never be any overlapping save calls.
        synchronized (this) {
            try {
                saveMeDocCblInner();
            } catch (DatabaseOperationException e) {
                // On a DatabaseOperationException, the stored revision is read back from Couchbase
                // and adopted, and the save is retried exactly once. A second failure becomes
                // LocalDbException 1226.
                MeDoc meDoc;
                try {
                    meDoc = getCblPrireRoDb().get(MeDoc.class, DOCUMENT_ID);
                    PrireRoLog.w(TAG, "app's Me Doc: " + this + "\n, Me doc from DB: " + meDoc, e);
                } catch (IOException e2) {
                    PrireRoLog.w(TAG, "Unable to get me doc from db for error logging", e2);
                    throw new LocalDbException(1226, "general.startup_failed", e);
                }
                setRevision(meDoc.getRevision());
                try {
                    saveMeDocCblInner();
                } catch (IOException e2) {
                    throw new LocalDbException(1226, "general.startup_failed", e2);
                }
            } catch (IOException e) {
                throw new LocalDbException(1225, "general.startup_failed", e);
            }

            try {
                // Couchbase is written first here, then the key-value copy. If the key-value write
                // fails, the entry is removed so no stale copy survives.
                saveMeDocKeyValue();
            } catch (KeyValueDb.KeyValueDbException e) {
                Timber.e( "unable to save me doc in key value database", e);
                try {
                    // If we are unable to update the instance of MeDoc in the key value database,
                    // the instance of MeDoc that is available there is stale and can cause data
                    // loss from the stale value being updated on commit. Remove it.
                    removeMeFromKeyValue();
                } catch (KeyValueDb.KeyValueDbException e2) {
                    // we have already logged error no point logging again.
                }
            }
        }
    }

    /**
     * A thread with no Looper passes this check. A thread whose Looper is not the main one is
     * rejected, so the rule holds only as written, not as the message states.
     */
    private void validateSaveState() throws IllegalStateException, IllegalArgumentException {
        if (instance == null) {
            throw new IllegalStateException("Failed to locate current document instance");
        }
        if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("This method must be called from a non-ui thread.");
        }
    }

    public boolean eventExists(PrireRoEvent newEvent) {
        return getEvents() != null && getEvents().containsValue(newEvent);
    }

    /**
     * Returns the accounts in this MeDoc document
     *
     * @return Map of accounts
     */
    @JsonIgnore
    public Map<String, AccountType> getAccounts() {
        if (accountsMap == null) {
            accountsMap = new LinkedHashMap<>();
        }
        return accountsMap;
    }

    public PrireRoEvent getEvent(String eventId, String personId) {
        for (PrireRoEvent event : getEvents().values()) {
            if (event.getEventId().equals(eventId) && event.getPersonId().equals(personId)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Resolves the key an event is stored under in the events map. A plain eventId is preferred
     * when it already belongs to the same person or is still free. Otherwise it uses
     * "eventId-personId". For example, if "e1" is held by person p1, the event e1 for p2 gets
     * "e1-p2".
     */
    public String getEventLocalDatabaseKey(PrireRoEvent prireRoEvent) {
        Map<String, PrireRoEvent> prireRoEvents = getEvents();
        String eventId = prireRoEvent.getEventId();
        String personId = prireRoEvent.getPersonId();

        String eventUniqueId = eventId + "-" + personId;
        if (prireRoEvents.containsKey(eventId) && prireRoEvents.get(eventId).getPersonId().equals(personId)) {
            // Key is eventId
            return eventId;
        } else if (prireRoEvents.containsKey(eventUniqueId)) {
            return eventUniqueId;
        } else {
            if (!prireRoEvents.containsKey(eventId)) {
                return eventId;
            } else {
                return eventUniqueId;
            }
        }
    }

    /**
     * Returns the events in this MeDoc document
     *
     * @return Map of events
     */
    @JsonIgnore
    public Map<String, PrireRoEvent> getEvents() {
        if (eventMap == null) {
            eventMap = new LinkedHashMap<>();
        }
        return eventMap;
    }

    public List<PrireRoEvent> getEventsByEventId(String eventId) {
        List<PrireRoEvent> events = new ArrayList<>();
        for (PrireRoEvent event : getEvents().values()) {
            if (event.getEventId().equals(eventId)) {
                events.add(event);
            }
        }
        return events;
    }

    @JsonIgnore
    public String getLandingEvent() {
        return landingEvent;
    }

    @JsonIgnore
    public PrireRoEvent getLastEvent() {
        return getEvents().get(lastEventKey);
    }

    /**
     * The lock key is eventId and personId joined with no separator, unlike the events map key.
     * For example, "e1" and "p9" give "e1p9".
     */
    public LockData getLockData(PrireRoEvent event) throws LocalDbException {
        return getLockedEvents().get(event.getEventId() + event.getPersonId());
    }

    public Map<String, LockData> getLockedEvents() {
        if (lockedEvents == null) {
            lockedEvents = new LinkedHashMap<>();
        }
        return lockedEvents;
    }

    /**
     * Returns the public app code in this MeDoc document
     *
     * @return public app code string
     */
    @JsonIgnore
    public String getPublicAppCode() {
        return publicAppCode;
    }

    public boolean hasEventsOrAccounts() {
        return !getEvents().isEmpty() || !getAccounts().isEmpty();
    }

    @JsonIgnore
    public void putEvent(PrireRoEvent eventToBeAdded) {
        String eventDatabaseKey = getEventLocalDatabaseKey(eventToBeAdded);
        getEvents().put(eventDatabaseKey, eventToBeAdded);
    }

    @JsonIgnore
    public void removeEvent(PrireRoEvent event) throws CouchbaseLiteException, IOException {
        prireRoApplication.getDeviceServer().deleteDatabase(PrireRoApi.getEventLocalDatabaseName(event));

        event.getEventSettingsDb().deleteAll();

        String eventDatabaseKey = getEventLocalDatabaseKey(event);

        getEvents().remove(eventDatabaseKey);
        // Clears the last-event pointer so getLastEvent does not point at a removed key.
        if (eventDatabaseKey.equals(lastEventKey)) {
            lastEventKey = null;
        }

        prireRoApplication.getSharedPreferences("last_seq", 0)
                .edit().remove(eventDatabaseKey)
                .apply();

        File cacheDir = CacheFileHelper.getInternalEventCacheDir(event);
        FileDirUtils.deleteRecursive(cacheDir);
        File permanentCacheDir = CacheFileHelper.getInternalEventPermanentDir(event);
        FileDirUtils.deleteRecursive(permanentCacheDir);
    }

    /**
     * Performs the save operation asynchronously.
     *
     * @return a Completable.
     */
    public Completable save() {
        // share() lets the caller's subscription and the internal one below run a single key-value
        // write. The internal subscriber then runs the Couchbase save on success, or the fallback
        // on error. A caller subscribing after the write has finished triggers a fresh write.
        MeDoc meDoc = this;
        Completable completable = Completable.fromAction(meDoc::saveMeDocKeyValue)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .share()
                .ignoreElements();
        completable.subscribe(
                () -> {
                    try {
                        meDoc.saveMeDocumentCbl();
                    } catch (LocalDbException e) {
                        PrireRoLog.e(TAG, "Unable to save Me Doc to couch.", e);
                    }
                },
                error -> {
                    try {
                        meDoc.handleKeyValueSaveError(error);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to save Me Doc.", e);
                    }
                }
        );
        return completable;
    }

    /**
     * Perform an async save and log on error
     */
    public void saveAsync() {
        save()
                .subscribe(
                        () -> { /* do nothing on completion */ },
                        error -> PrireRoLog.e(TAG, "Unable to asynchronously save Me Doc.", error));
    }

    @JsonIgnore
    public void setLandingEvent(String landingEvent) {
        this.landingEvent = landingEvent;
    }

    @JsonIgnore
    public void setLastEvent(PrireRoEvent lastEvent) {
        this.lastEventKey = getEventLocalDatabaseKey(lastEvent);
    }

    @JsonIgnore
    public void setLastEventKey(String lastEventKey) {
        this.lastEventKey = lastEventKey;
    }

    @VisibleForTesting
    public void setLockedEvents(Map<String, LockData> lockedData) {
        lockedEvents = lockedData;
    }

    /**
     * Sets the public app code in this MeDoc document
     *
     * @param publicAppCode app code string
     */
    @JsonIgnore
    public void setPublicAppCode(String publicAppCode) {
        this.publicAppCode = publicAppCode;
    }

    public Completable storeAccountLogin(String personId, String token) throws LocalDbException {
        AccountType account = AccountType.createAccountLogin(personId, token);
        // Accounts are keyed by personId here but by email address in storeEmailAccount, so an
        // email equal to a personId would overwrite that entry.
        getAccounts().put(personId, account);
        return save();
    }

    public Completable storeEmailAccount(String emailAddress, String personId) throws LocalDbException {
        AccountType account = AccountType.createEmailAccount(emailAddress, personId);
        getAccounts().put(emailAddress, account);
        return save();
    }

    public Completable storeLockCode(PrireRoEvent event, LockData lockData) throws LocalDbException {
        getLockedEvents().put(event.getEventId() + event.getPersonId(), lockData);
        return save();
    }

    public Completable storeThirdPartyLoginAccount(String personId, String endpoint, Map<String, String> credentials) throws LocalDbException {
        AccountType account = AccountType.createThirdPartyLoginAccount(personId, endpoint, credentials);
        getAccounts().put(personId, account);
        return save();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Id", getId())
                .add("Revision", getRevision())
                .add("eventMap", eventMap)
                .add("lastEventKey", lastEventKey).toString();
    }

    /**
     * Matches the activation code ignoring case and returns the first hit in insertion order. It
     * throws if any event has a null actcode.
     */
    public PrireRoEvent getEvent(String actCode) {
        for (PrireRoEvent event : getEvents().values()) {
            if (event.getActcode().equalsIgnoreCase(actCode)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Representation of accounts stored in MeDoc. Stores information about user login
     */
    public static class AccountType implements Serializable {

        public enum Type implements Serializable {
            Email("email"),
            AccountLogin("account_login"),
            ThirdPartyClient("third_party_client"),
            Unknown("unknown");

            public String id;

            Type(String id) {
                this.id = id;
            }

            /**
             * Unmatched or null ids map to Unknown rather than throwing.
             */
            public static Type fromString(String typeId) {
                Type returnType = Unknown;
                for (Type type : values()) {
                    if (type.id.equals(typeId)) {
                        returnType = type;
                        break;
                    }
                }
                return returnType;
            }
        }

        public static AccountType createAccountLogin(String emailAddress, String token) {
            AccountType accountType = new AccountType();
            accountType.type = "account_login";
            accountType.id = emailAddress;
            accountType.token = token;
            accountType.branding = prireRoApplication.getAppBranding();
            return accountType;
        }

        public static AccountType createEmailAccount(String emailAddress, String token) {
            AccountType accountType = new AccountType();
            accountType.type = "email";
            accountType.id = emailAddress;
            accountType.token = token;
            accountType.branding = prireRoApplication.getAppBranding();
            return accountType;
        }

        public static AccountType createThirdPartyLoginAccount(String code, String endpoint, Map<String, String> credentials) {
            AccountType accountType = new AccountType();
            accountType.type = "third_party_client";
            accountType.id = code;
            accountType.endpoint = endpoint;
            accountType.credentials = credentials;
            accountType.branding = prireRoApplication.getAppBranding();

            return accountType;
        }

        @JsonIgnore
        public Type getType() {
            return Type.fromString(type);
        }

        @JsonProperty("branding")
        public String branding;

        @JsonProperty("credentials")
        public Map<String, String> credentials;

        @JsonProperty("endpoint")
        public String endpoint;

        @JsonProperty("expired")
        public boolean expired;

        @JsonProperty("id")
        public String id;

        @JsonProperty("token")
        public String token;

        @JsonProperty("type")
        public String type;

        @JsonProperty("max_refresh_delay")
        public Long maxRefreshDelayInSec = 0l;
    }
}
