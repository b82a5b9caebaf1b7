/*
 * Gives access to one named database that lives either in the embedded Couchbase Lite store or on
 * a remote CouchDB-style HTTP server, and nearly every public call picks the path with
 * prireRoServer.isLocal(). Document create, read, update and delete accept either PrireRoDocument
 * objects or raw maps, convert them through the shared Jackson mapper, and after each write put
 * the new id and revision back on the caller's object. Raw requests (getObject, getStream,
 * getRequestDbResponse) go through okhttp when remote; when local they go through a cblite URL
 * handled by the Couchbase Lite router, and the shared parsers throw UrlLoader.HttpException for
 * status codes outside the accepted range. Methods ending in R wrap the blocking calls in RxJava
 * on the computation scheduler, and the Async methods subscribe to those and only log errors. The
 * local database handle is opened once in the constructor and stays null when the server is remote
 * or opening it failed.
 */
package com.prirero.android.api;

import androidx.annotation.Nullable;

import com.annimon.stream.function.Consumer;
import com.couchbase.lite.Attachment;
import com.couchbase.lite.CblCompat;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.CouchbaseLiteRuntimeException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Misc;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;
import com.couchbase.lite.router.jsapi.Router;
import com.couchbase.lite.router.URLConnection;
import com.couchbase.lite.router.URLStreamHandlerFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Document store reached either through an embedded Couchbase Lite database (when
 * prireRoServer.isLocal()) or over HTTP with CouchDB-style URLs; most public methods branch on
 * isLocal() and keep the same return shape for both paths.
 */
public class PrireRoDatabase implements RxDatabase {
    private static final String TAG = PrireRoDatabase.class.getSimpleName();

    static {
        // Runs once at class load so that the cblite URLs built in getRequestLocal open as
        // Couchbase Lite connections, which that method casts to URLConnection.
        URLStreamHandlerFactory.registerSelfIgnoreError();
    }
	/**
	 * Content type for every JSON body sent over HTTP by createDocument, updateDocument and
	 * getResponse, whatever the request method.
	 */
	protected static final MediaType mJsonMediaType = MediaType.parse("application/json");

    /**
     * Mapper shared by the conversion and serialisation paths; getResponseObject and
     * getObjectLocalInner fetch their own mapper from ObjectMapperFactory instead.
     */
    protected final static ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
	protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();

	/**
	 * Appended as the first path segment by getUrlBuilder and used as the name of the local store
	 * opened in the constructor.
	 */
	protected final String databaseName;

    protected final PrireRoServer prireRoServer;
    protected final OkHttpClient httpClient;
    /**
     * Null in remote mode or when opening failed. Local-only methods such as getLastSequenceNumber
     * and the *Local helpers call it without a null check, so they may only be used when the
     * server is local.
     */
    protected final Database localDatabase;

    /**
     * Only opens the local database when the server is local. The HTTP client comes from the
     * application object, so every instance shares that client.
     */
    public PrireRoDatabase(PrireRoServer prireRoServer, String databaseName) {
        this.databaseName = databaseName;
        this.httpClient = mApp.getHttpClient();

        this.prireRoServer = prireRoServer;

        Database localDatabase = null;

        // Any exception while opening the local store is swallowed, so a failure shows up later as
        // a null localDatabase rather than here.
        try {
            if (this.prireRoServer.isLocal()) {
                localDatabase = getCblManager().getDatabase(this.databaseName);
            }
        } catch (Exception ignored) {}

        this.localDatabase = localDatabase;
    }

    /**
     * In remote mode the whole stream is sent as one PUT to the database URL plus documentId and
     * attachmentName, with rev as a query parameter. In local mode rev is not passed on, and the
     * attachment goes on top of whatever revision is current at that moment.
     */
    public void addAttachment(String documentId, String attachmentName, String rev, String contentType,
            InputStream inputStream) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            addAttachmentLocal(documentId, attachmentName, contentType, inputStream);
            return;
        }

        // The whole stream is read into memory before the request is built, so the upload size is
        // limited by available heap.
        byte[] data = ByteStreams.toByteArray(inputStream);

        final RequestBody body = RequestBody.create(MediaType.parse(contentType), data);

        final String url = getUrlBuilder()
                .pathSegment(documentId)
                .pathSegment(attachmentName)
                .queryParam("rev", rev)
                .toUrlString();

        final Request request = prireRoServer.getRequestBuilder()
                .url(url)
                .put(body)
                .build();

        final Response response;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform upload attachment request", e);
        }

        // Only 201 Created counts as success; any other code, including 200, raises an error that
        // includes the response body text.
        if (response.code() != HttpURLConnection.HTTP_CREATED) {
            throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
        }
    }

    /**
     * Stacks a new revision on the document's current revision and saves it. The caller's stream
     * is handed straight to setAttachment. A document with no current revision fails with
     * DatabaseOperationException before anything is written.
     */
    public void addAttachmentLocal(String documentId, String attachmentName, String contentType, InputStream inputStream)
            throws DatabaseOperationException {
        final Document document = localDatabase.getDocument(documentId);
        try {
            SavedRevision revision = document.getCurrentRevision();
            if (revision == null) {
                throw new DatabaseOperationException("No current revision found for doc: " + documentId);
            }
            UnsavedRevision newRevision = revision.createRevision();
            newRevision.setAttachment(attachmentName, contentType, inputStream);
            newRevision.save();
        } catch (CouchbaseLiteException e) {
            throw new DatabaseOperationException(
                    "Unable to add attachment: " + attachmentName + " to doc: " + documentId, e);
        }
    }

    /**
     * The local path delegates to createDocumentLocal. The remote path POSTs to the database root
     * when the document has no id, so the server assigns one, or PUTs to the id's URL otherwise.
     * The same object is returned with its id and revision set from the reply.
     */
    public <T extends PrireRoDocument> T create(T document) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            return createDocumentLocal(document);
        }

        String bodyString = mMapper.writeValueAsString(document);

        JsonNode rvMap;
        if (document.getId() == null) {
            rvMap = createDocument(bodyString);
        } else {
            rvMap = createDocument(document.getId(), bodyString);
        }

        // The server reply carries "id" and "rev" keys; the passed document is changed in place,
        // so callers holding it see the new values.
        document.setId(rvMap.get("id").asText());
        document.setRevision(rvMap.get("rev").asText());

        return document;
    }

    public <T extends PrireRoDocument> void createAsync(T document) {
        // Errors are logged, as in updateAsync, deleteAsync and the map-based async variants.
        this.createR(document).subscribe(o -> {}, Timber::e);
    }

    /**
     * Nothing runs until subscription; create then executes on the computation scheduler and its
     * exceptions reach the subscriber's error path.
     */
    public <T extends PrireRoDocument> Single<T> createR(T document) {
        return Single.fromCallable(() -> create(document)).subscribeOn(Schedulers.computation());
    }

    /**
     * Uses only the document's id; for remote mode see delete(String), which reloads the latest
     * revision rather than using the one on this object.
     */
    public void delete(PrireRoDocument document) throws DatabaseOperationException, IOException {
        delete(document.getId());
    }

    public void deleteAsync(PrireRoDocument document) {
        deleteR(document).subscribe(() -> {}, Timber::e);
    }

    /**
     * Marks the document deleted by writing a new revision. It loads the latest revision with its
     * body, adds _deleted=true and passes the properties to updateDocumentLocal. Because those
     * properties include the loaded _rev, the tombstone becomes a child of the current revision. A
     * missing id throws before anything is written.
     */
    public void deleteLocal(String id) throws DatabaseOperationException, IOException {
        final RevisionInternal revisionInternal = localDatabase.getDocument(
                id,
                null,
                true
        );

        if (revisionInternal == null) {
            throw new DatabaseOperationException("Unable to delete document " + id + ": not found");
        }

        // These properties are the full stored body, including _id and _rev, which
        // updateDocumentLocal reads to pick the parent revision and the deleted flag.
        final Map<String, Object> properties = revisionInternal.getProperties();

        properties.put("_deleted", true);

        updateDocumentLocal(id, properties);
    }

    public Completable deleteR(PrireRoDocument document) {
        return Completable.fromAction(() -> delete(document)).subscribeOn(Schedulers.computation());
    }

    /**
     * In remote mode this is a GET of the database URL plus id. Only 200 is accepted, and the JSON
     * body is mapped straight onto type. In local mode getLocal reads from the embedded store.
     */
    public <T> T get(Class<T> type, String id) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            return getLocal(type, id);
        }

        final String url = getUrlBuilder().pathSegment(id).toUrlString();

        final Request request = prireRoServer.getRequestBuilder()
                .url(url)
                .get()
                .build();

        final Response response;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform get request", e);
        }

        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
        }

        return mMapper.readValue(response.body().byteStream(), type);
    }

    /**
     * In remote mode the returned stream wraps the live okhttp response body, so the caller must
     * close it to free the connection. Non-200 codes throw DatabaseOperationException, which this
     * signature lets through as an IOException.
     */
    public InputStream getAttachment(String documentId, String attachmentName) throws IOException {
        if (prireRoServer.isLocal()) {
            return getAttachmentLocal(documentId, attachmentName);
        }

        String url = getUrlBuilder()
            .pathSegment(documentId)
            .pathSegment(attachmentName)
            .toUrlString();

        final Request request = prireRoServer.getRequestBuilder()
            .url(url)
            .get()
            .build();

        Response response = null;

        response = httpClient.newCall(request).execute();

        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
        }

        return new BufferedInputStream(response.body().byteStream());
    }

    /**
     * Finds the latest revision id through the internal lookup, then fetches that revision and
     * attachment through the public Document API and returns its content stream.
     * CouchbaseLiteException is rethrown as DatabaseOperationException.
     */
    public InputStream getAttachmentLocal(String documentId, String attachmentName) throws DatabaseOperationException {
        try {
            RevisionInternal revisionInternal = localDatabase.getDocument(
                    documentId,
                    null,
                    true
            );

            if (revisionInternal == null) {
                throw new DatabaseOperationException("Document not found");
            }

            // The internal RevisionInternal is only used to get a revision id; the attachment
            // itself is read from the public SavedRevision of that id.
            Attachment attachment = localDatabase.getDocument(documentId).getRevision(revisionInternal.getRevID())
                    .getAttachment(attachmentName);

            return attachment.getContent();
        } catch (CouchbaseLiteException e) {
            throw new DatabaseOperationException("Attachment not found", e);
        }
    }

    /**
     * Same lookup as getAttachmentLocal, but it returns the Attachment object itself so callers
     * can read its metadata. It rethrows the runtime variant of the Couchbase exception.
     */
    public Attachment getAttachmentLocalDB(String documentId, String attachmentName)
        throws DatabaseOperationException {
        try {
            RevisionInternal revisionInternal = localDatabase.getDocument(
                documentId,
                null,
                true
            );

            if (revisionInternal == null) {
                throw new DatabaseOperationException("Document not found: " + documentId);
            }

            return localDatabase.getDocument(documentId).getRevision(revisionInternal.getRevID())
                .getAttachment(attachmentName);
        } catch (CouchbaseLiteRuntimeException e) {
            throw new DatabaseOperationException(
                "Attachment not found. Doc: " + documentId, e);
        }
    }

    /**
     * The existence check uses the internal lookup so that a missing document raises
     * DatabaseOperationException. The attachments are then taken from the public document's
     * current revision.
     */
    public List<Attachment> getAttachmentsLocal(String documentId) throws DatabaseOperationException {
        RevisionInternal revisionInternal = localDatabase.getDocument(
                documentId,
                null,
                true
        );

        if (revisionInternal == null) {
            throw new DatabaseOperationException("Document not found");
        }

        return localDatabase.getDocument(documentId)
                .getCurrentRevision()
                .getAttachments();
    }

    /**
     * Raw Couchbase Lite handle; null in remote mode or when opening failed in the constructor.
     */
    public Database getDatabase() {
        return localDatabase;
    }

    /**
     * In remote mode a GET of the database root URL returns the server's info document, mapped
     * onto type. The local path builds a map with the same field names so one type can read both.
     */
    public <T> T getDatabaseInfo(Class<T> type) throws IOException {
        if (prireRoServer.isLocal()) {
            return getDatabaseInfoLocal(type);
        }

        final String url = getUrlBuilder().toUrlString();
        final Request request = prireRoServer.getRequestBuilder()
            .url(url)
            .get()
            .build();

        Response response = httpClient.newCall(request).execute();

        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
        }

        return mMapper.readValue(response.body().byteStream(), type);
    }

    /**
     * Fills the CouchDB info field names from local database statistics, then maps the map onto
     * type through the mapper, so conversion failures come out as IOException.
     */
    public <T> T getDatabaseInfoLocal(Class<T> type) throws IOException {
        Map<String, Object> jsonMap = new HashMap<>();

        final int count = localDatabase.getDocumentCount();
        final long sequenceNumber = localDatabase.getLastSequenceNumber();
        // The start time is multiplied by 1000 in long arithmetic; a value of 7 becomes 7000 in
        // instance_start_time.
        final long startTime = localDatabase.getStartTime() * 1000L;

        jsonMap.put("db_name", localDatabase.getName());
        jsonMap.put("db_uuid", localDatabase.publicUUID());
        jsonMap.put("doc_count", count);
        jsonMap.put("update_seq", sequenceNumber);
        jsonMap.put("disk_size", localDatabase.totalDataSize());
        jsonMap.put("instance_start_time", startTime);

        return convertValue(jsonMap, type);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Server root without the database segment, unlike getUrlBuilder; for requests that are not
     * scoped to this database.
     */
    public UrlBuilder getDbHostUrlBuilder() {
        return prireRoServer.getUrlBuilder();
    }

    public String getHost() {
        return prireRoServer.getHost();
    }

    /**
     * Local only; throws NullPointerException in remote mode because localDatabase is null there.
     */
    public long getLastSequenceNumber() {
        return localDatabase.getLastSequenceNumber();
    }

    /**
     * Ids starting with "_local" are read from the local-document store; all others use the normal
     * latest-revision lookup with body. The check is a plain prefix test, so "_localx" also takes
     * the first branch. Not found raises DatabaseOperationException; conversion failures raise
     * IOException.
     */
    public <T> T getLocal(Class<T> type, String id) throws DatabaseOperationException, IOException {
        RevisionInternal revisionInternal;

        if (id.startsWith("_local")) {
            revisionInternal = localDatabase.getLocalDocument(id, null);
        } else {
            revisionInternal = localDatabase.getDocument(
                    id,
                    null,
                    true
            );
        }

        if (revisionInternal == null) {
            throw new DatabaseOperationException("Document not found " + id);
        }

        return convertValue(revisionInternal.getProperties(), type);
    }

    /**
     * RawObjectTypeReference targets Object, so the result is whatever structure the JSON gives
     * (maps, lists or scalars). In local mode the router's parsed body is returned as-is, without
     * conversion.
     */
    public Object getObject(UrlBuilder path, String method, InputStream body, Map<String, String> extraHeaders) throws IOException {
        return getObject(path, method, body, extraHeaders, new RawObjectTypeReference());
    }

    public int getPort() {
        return prireRoServer.getPort();
    }

    @Override
    public <T> Single<T> getR(Class<T> type, String id) {
        // Deferred like the other R methods: get runs on the computation scheduler only once
        // subscribed.
        return Single.fromCallable(() -> get(type, id)).subscribeOn(Schedulers.computation());
    }

    /**
     * The remote response is left open inside RemoteDbResponse and read lazily, so whoever
     * consumes the DbResponse owns the connection.
     */
    public DbResponse getRequestDbResponse(UrlBuilder path, String method, InputStream body,
            Map<String, String> extraHeaders) throws IOException {
        if (prireRoServer.isLocal()) {
            return getRequestDbResponseLocal(path, method, body, extraHeaders);
        }

        return new RemoteDbResponse(this, getResponse(path, method, body, extraHeaders));
    }

    public DbResponse getRequestDbResponseLocal(UrlBuilder path, String method, InputStream body,
            Map<String, String> extraHeaders) throws IOException {
        return new LocalDbResponse(this, getRequestLocal(path, method, body, extraHeaders));
    }

    /**
     * Sends an HTTP-style request through the embedded router instead of the network, and returns
     * the connection so the status, headers and body can be read from it afterwards.
     */
    public URLConnection getRequestLocal(UrlBuilder path, String method, InputStream body,
            Map<String, String> extraHeaders) throws IOException {
        final String urlString = path
                .toUrlString()
                .replaceFirst("https", "http")
                .replaceFirst("http", "cblite");

        final URL url = new URL(urlString);
        final URLConnection cblUrlConnection = (URLConnection) url.openConnection();

        // Output is enabled on every request, whatever the method.
        cblUrlConnection.setDoOutput(true);
        cblUrlConnection.setRequestMethod(method);

        // Caller-supplied headers are set first and the server's headers afterwards, in that
        // order, on the same connection.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                cblUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        Headers headers = prireRoServer.getHeaders();
        for (String key : headers.names()) {
            cblUrlConnection.setRequestProperty(key, headers.get(key));
        }

        // The body stream is handed to the connection rather than copied; it is closed after
        // routing, so the caller must not reuse it.
        if (body != null) {
            cblUrlConnection.setDoInput(true);
            cblUrlConnection.setRequestInputStream(body);
        }

        // The router handles the request on this connection between start and stop; the response
        // status and body are read from the same connection object afterwards.
        Router router = new Router(getCblManager(), cblUrlConnection);
        router.start();
        router.stop();

        if (body != null) {
            body.close();
        }

        return cblUrlConnection;
    }

    /**
     * Returns a raw response stream. The remote path throws UrlLoader.HttpException for codes
     * outside 200–299. The local path accepts 200–399 (see getStreamLocalInner).
     */
    public InputStream getStream(UrlBuilder path, String method, InputStream body, Map<String, String> extraHeaders)
            throws UrlLoader.HttpException, IOException {
        if (prireRoServer.isLocal()) {
            return getStreamLocal(path, method, body, extraHeaders);
        }

        return getStreamRemoteInner(getResponse(path, method, body, extraHeaders));
    }

    public InputStream getStreamLocal(UrlBuilder path, String method, InputStream body,
            Map<String, String> extraHeaders) throws UrlLoader.HttpException,IOException {
        return getStreamLocalInner(getRequestLocal(path, method, body, extraHeaders));
    }

    /**
     * Server root plus this database's name; callers append document ids and attachment names as
     * further segments.
     */
    public UrlBuilder getUrlBuilder() {
        return prireRoServer.getUrlBuilder().pathSegment(databaseName);
    }

    /**
     * Does nothing when there is no local database, so it is safe to call in remote mode.
     */
    public void replaceUUIDs() {
        if (localDatabase != null) {
            CblCompat.replaceUUIDs(localDatabase);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("databaseName", databaseName)
                .add("prireRoServer", prireRoServer)
                .toString();
    }

    /**
     * Requires both id and revision and throws before any I/O if either is null. Local writes
     * convert the document to a map whose _rev becomes the parent revision; remote writes PUT the
     * serialised document. Only the revision is updated on the passed object.
     */
    @SuppressWarnings("unchecked")
    public <T extends PrireRoDocument> T update(T document) throws DatabaseOperationException, IOException {
        final String id = document.getId();
        final String rev = document.getRevision();

        if (id == null || rev == null) {
            throw new DatabaseOperationException("Error updating document: Id and rev must not be null");
        }

        final JsonNode rvMap;

        if (prireRoServer.isLocal()) {
            // The document goes through the mapper into a map so that its JSON property names,
            // such as _id and _rev, become the body keys the local store reads.
            Map<String, Object> map = convertValue(document, Map.class);
            rvMap = updateDocumentLocal(id, map);
        } else {
            String bodyString = mMapper.writeValueAsString(document);
            rvMap = updateDocument(id, bodyString);
        }

        document.setRevision(rvMap.get("rev").asText());

        return document;
    }

    public <T extends PrireRoDocument> void updateAsync(T document) {
        updateR(document).subscribe(o -> {}, Timber::e);
    }

    public <T extends PrireRoDocument> Single<T> updateR(T document) {
        return Single.fromCallable(() -> this.update(document)).subscribeOn(Schedulers.computation());
    }

    public <T extends PrireRoDocument> void createAsync(Map<String, Object> data) {
        createR(data).subscribe(o -> {}, Timber::e);
    }

    /**
     * Deferred; create(Map) runs on the computation scheduler once subscribed and delivers the map
     * that create returns, which may be a copy.
     */
    public Single<Map<String, Object>> createR(Map<String, Object> data) {
        return Single.fromCallable(() -> create(data)).subscribeOn(Schedulers.computation());
    }

    /**
     * Local mode writes a tombstone with deleteLocal. Remote mode uses delete(id, true), which
     * fetches the document and writes it back with _deleted set instead of sending an HTTP DELETE.
     */
    public void delete(String id) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            deleteLocal(id);
        } else {
            delete(id, true);
        }
    }

    /**
     * The remote path does not check the status code: whatever body comes back is parsed as T, and
     * a parse failure gives null instead of an exception.
     */
    public <T> T getObject(UrlBuilder path, String method, InputStream body, Map<String, String> extraHeaders,
                           TypeReference<T> type) throws IOException {
        if (prireRoServer.isLocal()) {
            return getObjectLocal(path, method, body, extraHeaders, type);
        }

        Response response = getResponse(path, method, body, extraHeaders);
        T rv = getResponseObject(response, type);

        return rv;
    }

    /**
     * Runs the request through the router, then parses the connection with getObjectLocalInner,
     * which throws UrlLoader.HttpException for codes outside 200–399.
     */
    public <T> T getObjectLocal(UrlBuilder path, String method, InputStream body, Map<String, String> extraHeaders,
                                TypeReference<T> type) throws IOException {
        URLConnection urlConnection = getRequestLocal(path, method, body, extraHeaders);
        return getObjectLocalInner(urlConnection, type);
    }

    @SuppressWarnings("unchecked")
    public void updateAsync(Map<String, Object> data) {
        updateR(data).subscribe(x -> {}, Timber::e);
    }

    public Single<Map<String, Object>> updateR(Map<String, Object> data) {
        return Single.fromCallable(() -> update(data)).subscribeOn(Schedulers.computation());
    }

    /**
     * Applies the consumer to passedDoc, or to a modifiable copy of it if passedDoc is immutable
     */
    private Map<String, Object> modifyDoc(Map<String, Object> passedDoc, Consumer<Map<String, Object>> consumer) {
        // The map is tried in place first. A map that rejects put throws
        // UnsupportedOperationException on the first write, so no change has been made yet and the
        // consumer is run again on a HashMap copy. Callers must use the return value, because it
        // may not be passedDoc.
        try {
            consumer.accept(passedDoc);
            return passedDoc;
        } catch (UnsupportedOperationException e) {
            final Map<String, Object> modifiableDoc = new HashMap<>(passedDoc);
            consumer.accept(modifiableDoc);
            return modifiableDoc;
        }
    }

    /**
     * Jackson signals a failed conversion with IllegalArgumentException; it is rethrown as
     * IOException so callers handle a single checked exception type.
     */
    public <T> T convertValue(Object fromValue, TypeReference<?> toValueTypeRef) throws IOException {
		try {
			return mMapper.convertValue(fromValue, toValueTypeRef);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	private <T> T convertValue(Object fromValue, Class<T> toValueType) throws IOException {
        try {
            return mMapper.convertValue(fromValue, toValueType);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

	/* STREAM METHODS **/

	private Object getObjectLocal(URLConnection conn) throws IOException {
		// Used by LocalDbResponse to parse a connection that has already been routed, with no type
		// conversion.
		return getObjectLocalInner(conn, new RawObjectTypeReference());
	}

	/**
	 * The caller owns the returned Response and must close it or consume its body. The request
	 * body, if any, is read fully as UTF-8 text and always sent as JSON.
	 */
	private Response getResponse(UrlBuilder path, String method, InputStream body,
	                             Map<String, String> extraHeaders) throws IOException {
		String url = path.toUrlString();

		RequestBody requestBody = null;

		if (body != null) {
			String s = CharStreams.toString(new InputStreamReader(body, Charsets.UTF_8));
			requestBody = RequestBody.create(mJsonMediaType, s);
		}

		// Request.Builder.headers replaces every header already on the builder, so the server's
		// headers are copied here to keep them. Headers.Builder.add keeps both values when an
		// extra header repeats a server header name.
		Headers.Builder headBuilder = prireRoServer.getHeaders().newBuilder();

		if (extraHeaders != null) {
			for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
				headBuilder.add(entry.getKey(), entry.getValue());
			}
		}

		final Request request = prireRoServer.getRequestBuilder()
				.url(url)
				.method(method, requestBody)
				.headers(headBuilder.build())
				.build();

		return httpClient.newCall(request).execute();
	}

	/**
	 * Codes 200–399 count as success. When the router produced a parsed body its JSON bytes are
	 * returned; otherwise the stream comes from the connection itself. Other codes throw
	 * UrlLoader.HttpException, whose message is the JSON error body or, when there is none, the
	 * status message.
	 */
	private InputStream getStreamLocalInner(URLConnection cblUrlConnection) throws IOException, UrlLoader.HttpException {
		final int code = cblUrlConnection.getResponseCode();

		if (code >= 200 && code < 400) {
            if (cblUrlConnection.getResponseBody() == null) {
                return RemoteBufferedInputStream.fromURLConnection(cblUrlConnection);
            } else {
                return new ByteArrayInputStream(cblUrlConnection.getResponseBody().getJson());
            }
		} else {
		    String msg;
            if(cblUrlConnection.getResponseBody() != null) {
                msg = cblUrlConnection.getResponseBody().getJSONString();
            } else {
                msg = cblUrlConnection.getResponseMessage();
            }
			throw new UrlLoader.HttpException(
					code,
					cblUrlConnection.getResponseMessage(),
					cblUrlConnection.getRequestMethod(),
					cblUrlConnection.getURL().toString(),
                    msg);
		}
	}

	/**
	 * okhttp's isSuccessful covers 200–299 only, so a 3xx reply throws here, while the local path
	 * accepts up to 399.
	 */
	private RemoteBufferedInputStream getStreamRemoteInner(Response response) throws IOException {
		if (!response.isSuccessful()) {
			throw new UrlLoader.HttpException(response.code(), response.message());
		}

		return RemoteBufferedInputStream.fromResponse(response);
	}

    @Nullable
	private <T> T getResponseObject(Response response, TypeReference<T> type) throws IOException {
		// The whole body is buffered so that the raw text can still be logged if parsing fails;
		// reading bytes() also consumes the body.
		final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
		final byte[] responseBytes = response.body().bytes();
		try {
			return objectMapper.readValue(responseBytes, type);
		} catch (IOException e) {
			PrireRoLog.e(TAG, "Unable to parse response from " + response.request().url().toString()
					+ ", response: " + new String(responseBytes), e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getObjectLocalInner(URLConnection cblUrlConnection, TypeReference<T> type) throws IOException {
		final int code = cblUrlConnection.getResponseCode();

		if (code >= 200 && code < 400) {
			Object o = cblUrlConnection.getResponseBody() != null ? cblUrlConnection.getResponseBody().getObject() : null;
			if (o != null) {
				// RawObjectTypeReference reports Object.class as its type, which is the case that
				// skips conversion and keeps the router's own object.
				if(type.getType() == Object.class) {
					return (T)o;
				} else {
					return ObjectMapperFactory.getObjectMapper().convertValue(o, type);
				}
			}

            final InputStream is;

            if (cblUrlConnection.getResponseBody() == null) {
                is = RemoteBufferedInputStream.fromURLConnection(cblUrlConnection);
            } else {
                is = new ByteArrayInputStream(cblUrlConnection.getResponseBody().getJson());
            }
            try {
                return ObjectMapperFactory.getObjectMapper().readValue(is, type);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to parse object, url: " + cblUrlConnection.getURL(), e);
                return null;
            } finally {
                if(is != null) {
                    is.close();
                }
            }
		} else {
			String msg;
			if(cblUrlConnection.getResponseBody() != null) {
				msg = cblUrlConnection.getResponseBody().getJSONString();
			} else {
				msg = cblUrlConnection.getResponseMessage();
			}
			throw new UrlLoader.HttpException(
					code,
					cblUrlConnection.getResponseMessage(),
					cblUrlConnection.getRequestMethod(),
					cblUrlConnection.getURL().toString(),
					msg);
		}
	}

	private Manager getCblManager() {
		// The Couchbase manager is application-wide; each router request and the constructor's
		// database lookup share it.
		return mApp.getCouchbaseManager();
	}

	/* DATA METHODS **/

	private JsonNode createDocument(String bodyString) throws DatabaseOperationException, IOException {
		final RequestBody body = RequestBody.create(mJsonMediaType, bodyString);

		final String url = getUrlBuilder().toUrlString();

		final Request request = prireRoServer.getRequestBuilder()
			.url(url)
			.post(body)
			.build();

        final Response response;
        try {
		    response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform create request", e);
        }

		if (response.code() != HttpURLConnection.HTTP_CREATED) {
			throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
		}

		JsonNode rv = mMapper.readValue(response.body().byteStream(), JsonNode.class);

		return rv;
	}

    /**
     * PUT to the database URL plus id for a caller-chosen id. Only 201 is accepted; an existing id
     * comes back with another code and raises DatabaseOperationException.
     */
    private JsonNode createDocument(String id, String bodyString) throws DatabaseOperationException, IOException {
        final RequestBody body = RequestBody.create(mJsonMediaType, bodyString);

        final String url = getUrlBuilder()
            .pathSegment(id)
            .toUrlString();

        final Request request = prireRoServer.getRequestBuilder()
            .url(url)
            .put(body)
            .build();

        final Response response;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform create request", e);
        }

        if (response.code() != HttpURLConnection.HTTP_CREATED) {
            throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
        }

        return mMapper.readValue(response.body().byteStream(), JsonNode.class);
    }

	/**
	 * Reads _id, _rev and _deleted from the document's JSON form. An absent or empty id gets a new
	 * UUID, and an absent _rev means a new document with no parent. The document is stored as a
	 * new revision, then the stored id and revision are written back onto it.
	 */
	private <T extends PrireRoDocument> T createDocumentLocal(T document) throws DatabaseOperationException, IOException {
		final JsonNode jsonNode = convertValue(document, JsonNode.class);

		// path returns a missing node for an absent field, whose asText is empty, so the length
		// check below also covers a document that has no _id.
		final String docId = jsonNode.path("_id").asText();
		final String curRev = jsonNode.has("_rev") ? jsonNode.path("_rev").asText() : null;
		final boolean deleted = jsonNode.path("_deleted").asBoolean(false);

		final String finalId;
		if (docId == null || docId.length() == 0) {
			finalId = Misc.CreateUUID();
		} else {
			finalId = docId;
		}

		try {
			// The body is the full converted map, including any _id and _rev keys the document
			// serialised.
			Body body = new Body(convertValue(jsonNode, Map.class));
			RevisionInternal revisionInternal = new RevisionInternal(finalId, null, deleted);

			revisionInternal.setBody(body);
			RevisionInternal result = localDatabase.putRevision(
					revisionInternal,
					curRev,
					false
			);

			document.setId(result.getDocID());
			document.setRevision(result.getRevID());
		} catch (CouchbaseLiteException e) {
			throw new DatabaseOperationException("Unable to save document", e);
		} catch (Exception e) {
			throw new DatabaseOperationException("Unable to create document", e);
		}

		return document;
	}

	/**
	 * Same as the typed version but reads fields straight from the map. A missing _deleted gives
	 * parseBoolean(null), which is false, and any string other than "true" (in any case) also
	 * gives false. Ids starting with "_local" are written to the local-document store. Returns the
	 * properties of the stored revision rather than the passed map.
	 */
	private Map<String, Object> createDocumentLocal(Map<String, Object> data) throws DatabaseOperationException {
		final String docId = CouchTyper.toString(data.get("_id"), null);
		final String curRev = CouchTyper.toString(data.get("_rev"), null);
		final boolean deleted = Boolean.parseBoolean(CouchTyper.toString(data.get("_deleted"), null));

		final String finalId;

		if (docId == null || docId.length() == 0) {
			finalId = Misc.CreateUUID();
		} else {
			finalId = docId;
		}

		try {
			final Body body = new Body(data);
			final RevisionInternal revisionInternal = new RevisionInternal(finalId, null, deleted);
			revisionInternal.setBody(body);

			final RevisionInternal result;
			if (finalId.startsWith("_local")) {
				result = localDatabase.putLocalRevision(revisionInternal, curRev, true);
			} else {
				result = localDatabase.putRevision(
						revisionInternal,
						curRev,
						false
				);
			}

			return result.getProperties();
		} catch (CouchbaseLiteException e) {
			throw new DatabaseOperationException("Unable to save document", e);
		} catch (Exception e) {
			throw new DatabaseOperationException("Unable to create document", e);
		}
	}

	/**
	 * PUT of the full serialised document to the database URL plus id; unlike the create requests,
	 * both 200 and 201 count as success.
	 */
	private JsonNode updateDocument(String id, String bodyString) throws DatabaseOperationException, IOException {
		final RequestBody body = RequestBody.create(mJsonMediaType, bodyString);

		final String url = getUrlBuilder().pathSegment(id).toUrlString();

		final Request request = prireRoServer.getRequestBuilder()
			.url(url)
			.put(body)
			.build();

        final Response response;
        try {
		    response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform update request", e);
        }

		if (response.code() != HttpURLConnection.HTTP_CREATED &&
			response.code() != HttpURLConnection.HTTP_OK) {
			throw new DatabaseOperationException("Unable to update doc: status code " + response.code() + " : " + response.body().string());
		}

		return mMapper.readValue(response.body().byteStream(), JsonNode.class);
	}

	/**
	 * The _rev from the data is the parent revision and _deleted (default false) marks a
	 * tombstone. The result is shaped like a CouchDB write reply, {id, rev, ok}, so update() reads
	 * "rev" the same way on both paths.
	 */
	private JsonNode updateDocumentLocal(String id, Map<String, Object> data) throws DatabaseOperationException, IOException {
		try {
			final String curRev = (String) data.get("_rev");
			final boolean deleted = CouchTyper.toBoolean(data.get("_deleted"), false);

			final Map<String, Object> rvMap = new HashMap<>();

			final RevisionInternal result;

			RevisionInternal revisionInternal = new RevisionInternal(id, null, deleted);
			revisionInternal.setBody(new Body(data));
			result = localDatabase.putRevision(revisionInternal, curRev, false);

			rvMap.put("id", result.getDocID());
			rvMap.put("rev", result.getRevID());
			rvMap.put("ok", true);

			return convertValue(rvMap, JsonNode.class);
		} catch (CouchbaseLiteException e) {
			throw new DatabaseOperationException("Failed to update document", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Result can't be converted to json", e);
		}
	}

    /**
     * With useThisAsUpdate false it sends an HTTP DELETE to the database URL plus id, with no
     * revision attached, and accepts only 200. With true it reloads the document and saves it with
     * _deleted=true through update(Map), which itself picks the local or remote path.
     */
    public void delete(String id, boolean useThisAsUpdate) throws DatabaseOperationException, IOException {
        if(!useThisAsUpdate) {
            final String url = getUrlBuilder().pathSegment(id).toUrlString();

            final Request request = prireRoServer.getRequestBuilder()
                .url(url)
                .delete()
                .build();

            final Response response;
            try {
                response = httpClient.newCall(request).execute();
            } catch (IOException e) {
                throw new DatabaseOperationException("Unable to perform delete request", e);
            }

            if (response.code() != HttpURLConnection.HTTP_OK) {
                throw new DatabaseOperationException("Status code " + response.code() + ": " + response.body().string());
            }
        } else {
            // The fetched map carries the current _id and _rev, which update requires, so the
            // deletion is based on the latest revision.
            Map<String, Object> rv = get(Map.class, id);
            rv.put("_deleted", true);
            update(rv);
        }
    }

    /**
     * The local path stores the map with createDocumentLocal. The remote path POSTs when _id is
     * null or empty and PUTs to that id otherwise. The returned map has _id and _rev from the
     * reply, and it is a copy when the input map cannot be modified.
     */
    public Map<String, Object> create(Map<String, Object> data) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            return createDocumentLocal(data);
        }

        String bodyString = mMapper.writeValueAsString(data);

        JsonNode rvMap;
        if (Strings.isNullOrEmpty((String)data.get("_id"))) {
            rvMap = createDocument(bodyString);
        } else {
            rvMap = createDocument((String)data.get("_id"), bodyString);
        }

        return modifyDoc(data, docCopy -> {
            docCopy.put("_id", rvMap.get("id").asText());
            docCopy.put("_rev", rvMap.get("rev").asText());
        });
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> update(Map<String, Object> data) throws DatabaseOperationException, IOException {
        final String id = (String)data.get("_id");
        final String rev = (String)data.get("_rev");

        if (id == null || rev == null) {
            throw new DatabaseOperationException("Error updating document: Id and rev must not be null");
        }

        final JsonNode rvMap;

        if (prireRoServer.isLocal()) {
            Map<String, Object> map = convertValue(data, Map.class);
            rvMap = updateDocumentLocal(id, map);
        } else {
            String bodyString = mMapper.writeValueAsString(data);
            rvMap = updateDocument(id, bodyString);
        }

        return modifyDoc(data, docCopy -> docCopy.put("_rev", rvMap.get("rev").asText()));
    }

    /**
     * Wraps an open okhttp response. The body can be read only once, so a caller uses either the
     * stream or the parsed object, not both. The stream throws for non-2xx codes, while the object
     * is parsed whatever the status.
     */
    private static class RemoteDbResponse implements DbResponse {
        private final PrireRoDatabase db;
        private final Response response;

        public RemoteDbResponse(PrireRoDatabase db, Response response) {
            this.db = db;
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Nullable
        @Override
        public String getStatusMessage() {
            return response.message();
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return response.headers().toMultimap();
        }

        @Override
        public InputStream getResponseInputStream() throws IOException {
            return db.getStreamRemoteInner(response);
        }

        @Nullable
        @Override
        public Object getResponseObject() throws IOException {
            return db.getResponseObject(response, new RawObjectTypeReference());
        }
    }

    /**
     * Wraps a connection the router has already handled, so status and headers are available at
     * once and the body is read on demand through the shared local parsers.
     */
    private static class LocalDbResponse implements DbResponse {
        private final PrireRoDatabase db;
        private final URLConnection cblUrlConnection;

        public LocalDbResponse(PrireRoDatabase db, URLConnection cblUrlConnection) {
            this.db = db;
            this.cblUrlConnection = cblUrlConnection;
        }

        @Override
        public int getStatusCode() {
            return cblUrlConnection.getResponseCode();
        }

        @Nullable
        @Override
        public String getStatusMessage() {
            // An IOException here is logged and turned into null, which the nullable return type
            // allows.
            try {
                return cblUrlConnection.getResponseMessage();
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to get status message of request to " + cblUrlConnection.getURL(), e);
                return null;
            }
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return cblUrlConnection.getHeaderFields();
        }

        @Override
        public InputStream getResponseInputStream() throws IOException {
            return db.getStreamLocalInner(cblUrlConnection);
        }

        @Nullable
        @Override
        public Object getResponseObject() throws IOException {
            return db.getObjectLocal(cblUrlConnection);
        }
    }

    /**
     * TypeReference for Object whose getType() is Object.class; getObjectLocalInner checks for
     * that to return the router's object without conversion.
     */
    public static class RawObjectTypeReference extends TypeReference<Object> {}
    /**
     * Uses the same UUID generator that the local create paths use when a document has no id.
     */
    public static String generateDocumentId() {
        return Misc.CreateUUID();
    }
}
