/*
 * Exposes the active event's database to app scripts. It covers document listeners, CouchDB-style
 * view and list queries, document get, insert and delete, raw requests relative to the database
 * URL, attachment upload and replication of chosen documents. Each operation looks up the database
 * through getDeviceDatabase when it runs. Its work runs either through executeAppScriptsWorkers or
 * through an Rx Single composed with applyJsSchedulers, and the result reaches the script's
 * AsFunction callback. Most operations catch their own failures and hand toArray an error map plus
 * a response. insert instead rethrows into the Single, and toConsumer receives the error.
 */
package com.prirero.android.appscripts.core.context;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.util.IOUtils;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.DbResponse;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Access to the event database for app scripts.
 */
public class AsDatabase extends JsAwareObject {

    /**
     * Log tag shared by the PrireRoLog calls for deprecated methods and request timing.
     */
    private static final String TAG = AsDatabase.class.getSimpleName();

    private static final long serialVersionUID = 2629583079154560765L;

    @VisibleForTesting
    public PrireRoDatabase getDeviceDatabase() {
        // Every operation in this class reaches the database through this method. The database is
        // therefore taken from whichever event is active when the call runs, not held in a field.
        return getApp().getActiveEvent().getEventDatabase();
    }

    @VisibleForTesting
    public FileInputStream getFileInputStream(String filePath) throws FileNotFoundException {
        // File opening is kept in an overridable method so getAttachmentStream can be driven
        // without real files.
        return new FileInputStream(filePath);
    }

    @VisibleForTesting
    public Uri stringToUri(String uriString) {
        return Uri.parse(uriString);
    }

    @VisibleForTesting
    public void closeStreamQuietly(Closeable stream) {
        // Closes a stream while swallowing any close failure, through the Play services IOUtils
        // helper.
        IOUtils.closeQuietly(stream);
    }

    @VisibleForTesting
    public boolean isContentUri(Uri contentUri) {
        // getAttachmentStream uses this to pick ContentResolver access over plain file access.
        return FileHelper.isContentUri(contentUri);
    }

    /**
     * Returns the name of device db.
     *
     * @return the name of the device db.
     */
    public String getName() {
        // Read from the database on each call, so it follows the active event.
        return getDeviceDatabase().getDatabaseName();
    }

    public String getUrl() throws CharacterCodingException {
        // Full database URL. requestLocal appends request paths to it, and toUrlString may throw
        // CharacterCodingException.
        return getDeviceDatabase().getUrlBuilder().toUrlString();
    }

    /**
     * Add doc listener.
     *
     * @param docName  the doc name
     * @param listener the listener callback
     * @return the string of listener callback id
     * @see JsChangeTracker
     * @see #removeDocListener(String)
     */
    public String addDocListener(final String docName, @NonNull final AsFunctionListener listener) {
        // Registration lives in the process-wide JsChangeTracker singleton, so any AsDatabase
        // instance can remove a listener this returns. The returned id is the handle
        // removeDocListener needs.
        return getJsDocChangeTracker().addJsListener(docName, listener);
    }

    /**
     * Remove doc listener.
     *
     * @param id the id of listener to be removed
     * @see #addDocListener(String, AsFunctionListener)
     */
    public void removeDocListener(String id) {
        // Expects the id returned by addDocListener, not the document name.
        getJsDocChangeTracker().removeJsListener(id);
    }

    /**
     * @deprecated do not use any more, as it has no effect.
     */
    @Deprecated
    public String addEventListener(String websiteId, @NonNull final AsFunction listener) {
        // Only logs an error and returns null, so script code gets no listener id to pass on.
        PrireRoLog.e(TAG, "db.addEventListener() is deprecated. Doing nothing...");
        return null;
    }

    /**
     * @deprecated do not use any more, as it has no effect.
     */
    @Deprecated
    public void removeEventListener(String id) {
        PrireRoLog.e(TAG, "db.removeEventListener() is deprecated. Doing nothing...");
    }

    /**
     * @deprecated do not use any more, as it has no effect.
     */
    @Deprecated
    public void removeAllEventListeners() {
        PrireRoLog.e(TAG, "db.removeAllEventListeners() is deprecated. Doing nothing...");
    }

    /**
     * Same as {@link #addDocListener(String, AsFunctionListener)}.
     */
    public String addFpTypeListener(final String docType, @NonNull final AsFunctionListener listener) {
        // The document type is passed where addDocListener expects a document name.
        return addDocListener(docType, listener);
    }

    /**
     * Same as {@link #removeDocListener(String)}.
     */
    public void removeFpTypeListener(String type) {
        // The argument is forwarded as a listener id, so callers need the id returned by
        // addFpTypeListener rather than the type string.
        removeDocListener(type);
    }

    public static JsChangeTracker getJsDocChangeTracker() {
        // Static and not tied to this instance, so all instances share one tracker.
        return JsChangeTracker.getInstance();
    }

    /**
     * Runs a CouchDB list function over a view. The URL is built as
     * db/_design/{designName}/_list/{listViewName}/{viewName}. For example, "visits", "byHash" and
     * "csv" give .../_design/visits/_list/csv/byHash, with each script parameter appended as a
     * query parameter.
     */
    public void list(String designName, final String viewName, String listViewName, Map<String, Object> params, @NonNull final AsFunction callback) {
        executeAppScriptsWorkers(() -> {
            // Script parameter values are turned into strings first, because UrlBuilder query
            // parameters take string keys and values.
            Map<String, String> paramsMap = UrlUtils.fromJsToStringQueryParams(params);

            // Starts as an empty map rather than null, so a failed request still sends the
            // callback an empty response next to the error.
            Map<String, Object> response = new HashMap<>();
            Map<String, String> error = null;

            try {
                PrireRoDatabase prireRoDatabase = getDeviceDatabase();
                UrlBuilder listDesignUrl = prireRoDatabase.getUrlBuilder()
                        .pathSegment("_design")
                        .pathSegment(designName)
                        .pathSegment("_list")
                        .pathSegment(listViewName)
                        .pathSegment(viewName);
                for (Map.Entry<String, String> stringStringEntry : paramsMap.entrySet()) {
                    listDesignUrl.queryParam(stringStringEntry.getKey(), stringStringEntry.getValue());
                }

                // Any exception here, including URL building and parse failures, is caught below
                // and turned into the error half of the callback arguments.
                response = prireRoDatabase.getObject(listDesignUrl, "GET", null, null, new TypeReference<Map<String, Object>>() {
                });
            } catch (Exception e) {
                error = toErrorMap(e);
            }

            // toArray decides how error and response are ordered for the script callback.
            return toArray(error, response);
        }, callback);
    }

    /**
     * Executes views stored in the couchdb ("_design/yourview")' in the client, passing the result to the
     * callback function.
     *
     * @param designName (required) - The design document under which the map/reduce view resides, aka
     *                   "_design/(designName)". For example, "_design/visits", where visits is the designName.
     * @param viewName   (required) - The name of the map/reduce view, aka "_design/yourview/(viewName)"
     *                   For example, "_design/yourview/byHash", where "byHash" is the viewName.
     * @param params     (optional)  - Any custom parameters you would like to send that your view might use.
     *                   This is especially useful for "key" queries.
     */
    public void view(String designName, String viewName,
                     Map<String, Object> params, @NonNull final AsFunction callback) {
        // Same flow as list, except the path ends in _view/{viewName}. For example, "visits" and
        // "byHash" with {key: "abc"} become .../_design/visits/_view/byHash?key=… once the
        // parameter is turned into a string.
        executeAppScriptsWorkers(() -> {
            Map<String, String> paramsMap = UrlUtils.fromJsToStringQueryParams(params);
            // Empty default so the callback always gets a map, even when the query fails.
            Map<String, Object> response = new HashMap<>();
            Map<String, String> error = null;
            try {
                PrireRoDatabase prireRoDatabase = getDeviceDatabase();
                UrlBuilder listDesignUrl = prireRoDatabase.getUrlBuilder()
                        .pathSegment("_design")
                        .pathSegment(designName)
                        .pathSegment("_view")
                        .pathSegment(viewName);
                for (Map.Entry<String, String> stringStringEntry : paramsMap.entrySet()) {
                    listDesignUrl.queryParam(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
                // The view result is parsed as a generic JSON object. The rows and other fields
                // are left exactly as the database returned them.
                response = prireRoDatabase.getObject(listDesignUrl, "GET", null, null, new TypeReference<Map<String, Object>>() {
                });
            } catch (Exception e) {
                error = toErrorMap(e);
            }

            return toArray(error, response);
        }, callback);
    }

    /**
     * Retrieve the document in the client from the client's db (PrireRoDatabase) by passing the document's ID
     *
     * @param docId the document's ID
     */

    public void get(final String docId, Map<String, String> params, @NonNull final AsFunction callback) {
        // Built as a mapper over a dummy Unit so the lookup runs on whatever schedulers
        // applyJsSchedulers gives, not on the calling thread. The params argument is not read.
        Function<Unit, Object[]> getDocument = (Unit unit) -> {
            Map<String, Object> document = null;
            Map<String, String> error = null;
            try {
                // Loaded as a raw Map, so the script sees the stored JSON fields as they are.
                document = getDeviceDatabase().get(Map.class, docId);
            } catch (DatabaseOperationException e) {
                // A database operation failure is reported as CouchDB's not_found/missing error,
                // whatever its actual cause.
                error = ImmutableMap.of("error", "not_found", "reason", "missing");
            } catch (IOException | NullPointerException e) {
                // Only IOException and NullPointerException are turned into an error map. Other
                // runtime exceptions propagate into the Single and reach the observer from
                // toLegacyObserver instead.
                error = toErrorMap(e);
            }

            return toArray(error, document);
        };

        // The single Unit emission triggers exactly one run of getDocument.
        Single.just(Unit.INSTANCE)
                .compose(applyJsSchedulers())
                .map(getDocument)
                .subscribe(toLegacyObserver(callback));
    }

    /**
     * Creates a new document and returns its id and revision.
     *
     * @param doc      The document to be created
     * @param options  Options (unused)
     * @param callback Notify the execution result
     */
    public void insert(Map<String, Object> doc, Map<String, String> options, @NonNull final AsFunction callback) {
        // Unlike the other operations, failures are logged and rethrown rather than packed into an
        // error map. The Single therefore errors, and toConsumer(callback) decides how the script
        // sees it.
        Function<Unit, Object> insert = (Unit unit) -> {
            Map<String, Object> document;
            try {
                // create returns the stored document. Its _id and _rev are read below to build the
                // reply.
                document = getDeviceDatabase().create(doc);
            } catch (IOException | NullPointerException e) {
                Timber.w(e, "Unable to insert doc");
                throw e;
            }

            // Replies with CouchDB-style {id, rev} built from the created document's _id and _rev.
            return document != null ? ImmutableMap.of("id", document.get("_id"), "rev", document.get("_rev")) : null;
        };

        Single.just(Unit.INSTANCE)
                .compose(applyJsSchedulers())
                .map(insert)
                .subscribe(toConsumer(callback));
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public void request(Object input, @NonNull final AsFunction callback) {
        // Sends an arbitrary request relative to the database URL. The input is either a path
        // string, which means a plain GET, or an options map with method, headers, path, body and
        // query.
        executeAppScriptsWorkers(() -> {
            final PrireRoDatabase prireRoDatabase = getDeviceDatabase();
            Map<String, String> headers = null;
            Map<String, String> error = null;
            String path = null;
            String method = "GET";
            Map<String, Object> body = null;
            Map<String, Object> query = null;
            Map<String, Object> requestOpts = null;

            // A string input is used directly as the path, with no query, headers or body.
            if (input instanceof String) {
                path = CouchTyper.toString(input);
            } else {
                requestOpts = (Map) input;
            }

            Map<String, Object> response = new HashMap<>();

            try {
                if (requestOpts != null) {
                    // An empty or missing method falls back to GET.
                    method = CouchTyper.toString(requestOpts.get("method")).equals("") ? "GET" : CouchTyper.toString(requestOpts.get("method"));
                    headers = (Map<String, String>) requestOpts.get("headers");
                    path = CouchTyper.toString(requestOpts.get("path"));

                    body = (Map<String, Object>) requestOpts.get("body");

                    // The query is optional. A missing value leaves the path as given.
                    query = CouchTyper.toNullableMap(requestOpts.get("query"));
                }
                if (query != null) {
                    // Query parameters are appended to the path. For example, path "_all_docs"
                    // with {limit: 1} becomes "_all_docs?" followed by the encoded parameters.
                    path += "?" + UrlUtils.mapToQueryParams(query);
                }
                DbResponse dbResponse = requestLocal(prireRoDatabase, method, headers, path, body);
                // The status, headers and parsed body are always copied into the response, even
                // for failing status codes, so the script can inspect the error body.
                response.put("statusCode", dbResponse.getStatusCode());
                response.put("headers", dbResponse.getHeaders());
                response.put("body", dbResponse.getResponseObject());
                if (dbResponse.getStatusCode() >= 400) {
                    // Any status of 400 or above also fills the error. For example, a 404 gives
                    // error {statusCode: "404"} with the status as a string, next to the full
                    // response.
                    error = Collections.singletonMap("statusCode", String.valueOf(dbResponse.getStatusCode()));
                }
            } catch (Exception e) {
                Timber.w(e, "Unable to execute ctx.event.db.request");
                // Failures during the request, such as a bad URL or a wrong type in the options
                // map, surface only as their message.
                error = Collections.singletonMap("message", e.getMessage());
            }


            return toArray(error, response);
        }, callback);
    }

    /**
     * Attaches content to an existing document. The doc map must carry "id" and "rev", not _id and
     * _rev. The attachment map supplies "name", "contentType" and "file", a content or file URI
     * string.
     */
    public void saveAttachment(Map<String, Object> doc, Map<String, Object> attachment, @NonNull final AsFunction callback) {
        executeAppScriptsWorkers(() -> {
            Map<String, Object> response = null;
            Map<String, String> error;
            try {
                String id = (String) doc.get("id");
                String rev = (String) doc.get("rev");

                String attachmentId = (String) attachment.get("name");
                String contentType = (String) attachment.get("contentType");
                Object attachmentFile = attachment.get("file");
                // The stream is opened before the null checks below, so a missing or non-string
                // file fails here with IllegalArgumentException. That failure is still caught and
                // reported as a message.
                InputStream attachmentStream = getAttachmentStream(attachmentFile, getApp().getContentResolver());

                // Guava's verifyNotNull throws VerifyException with the given text. The catch
                // below turns that text into the callback's error message.
                Verify.verifyNotNull(id, "Unable to save: no doc id found");
                Verify.verifyNotNull(rev, "Unable to save: no revision found");
                Verify.verifyNotNull(attachmentId, "Unable to save: no attachment id found");
                Verify.verifyNotNull(attachmentFile, "Unable to save: no content to save");
                Verify.verifyNotNull(contentType, "Unable to save: content type is missing");

                getDeviceDatabase().addAttachment(id, attachmentId, rev, contentType, attachmentStream);
                // The new revision is read back from the underlying Couchbase Lite document after
                // the attachment is added. The script gets the revision it must use for later
                // updates.
                String revisionId = getDeviceDatabase().getDatabase().getDocument(id).getCurrentRevisionId();

                if (revisionId != null) {
                    response = ImmutableMap.of("id", id, "rev", revisionId);
                    error = null;
                } else {
                    error = Collections.singletonMap("message", "document revision is NULL");
                }


            } catch (Exception e) {
                // All failures, including verification and file errors, are reduced to their
                // message text.
                error = Collections.singletonMap("message", e.getMessage());
            }

            return toArray(error, response);
        }, callback);
    }

    @VisibleForTesting
    public InputStream getAttachmentStream(final Object attachmentFile, final ContentResolver contentResolver) throws FileNotFoundException, IllegalArgumentException {
        // Resolves the attachment source to a stream. Only string inputs are accepted, and they
        // are parsed as a URI.
        try {
            InputStream attachmentStream;
            if (attachmentFile instanceof String) {
                final Uri attachmentUri = stringToUri((String) attachmentFile);
                if (isContentUri(attachmentUri)) {
                    attachmentStream = contentResolver.openInputStream(attachmentUri);
                } else {
                    if (attachmentUri.getPath() == null)
                        throw new IllegalArgumentException("Unexpected attachment, unable to save: attachmentUri path is Null");
                    attachmentStream = getFileInputStream(attachmentUri.getPath());
                }
            } else {
                // Any non-string value, including a map or null, is rejected here.
                throw new IllegalArgumentException("Unexpected attachment, unable to save: " + attachmentFile);
            }
            return attachmentStream;
        } catch (FileNotFoundException ex) {
            throw ex;
        }
    }

    /**
     * Executes a request against the local database.
     *
     * @param prireRoDatabase the database to query
     * @param method         the HTTP method
     * @param headers        optional headers for request
     * @param path           the path relative to the database url
     * @param data           (optional) - body to send as JSON
     * @return the database response
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private DbResponse requestLocal(PrireRoDatabase prireRoDatabase,String method,
                            Map<String, String> headers,String path,
                            Map<String, Object> data) throws Exception {
        // Stays null when there is no body, so GET-style requests send no content.
        ByteArrayInputStream bais = null;
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // The path is joined to the database URL with a single slash. For a database URL ending in
        // /events and path "_all_docs?limit=1", the request goes to .../events/_all_docs?limit=1,
        // so callers should not start the path with a slash.
        UrlBuilder pathToUrlBuilder = UrlBuilder.fromUrl(new URL(getUrl() + "/" + path));
        Date date1 = new Date();
        if (data != null) {
            String body = mapper.writeValueAsString(data);
            // The body is serialised as JSON with the shared ObjectMapper and sent as UTF-8 bytes.
            bais = new ByteArrayInputStream(body.getBytes("UTF-8"));
        }
        DbResponse response = prireRoDatabase.getRequestDbResponse(pathToUrlBuilder,
                method, bais, headers);
        Date date2 = new Date();

        // Logs the elapsed wall-clock time of the request in milliseconds, measured from just
        // before body serialisation to after the response arrives.
        PrireRoLog.i(TAG, "requestLocal for appscripts: " + pathToUrlBuilder.toUrlString() + " took " +
                (date2.getTime() - date1.getTime()) + " ms");
        return response;
    }

    private Map<String, Object> responseRequestLocal(PrireRoDatabase prireRoDatabase,String method,
                            Map<String, String> headers,String path,
                            Map<String, Object> data) throws Exception {
        // Returns only the parsed response body as a map, dropping the status code and headers.
        return CouchTyper.toNullableMap(requestLocal(prireRoDatabase,method,headers,path,data).getResponseObject());
    }

    public void destroy(String clientKey, Map<String, String> params, @NonNull final AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            Map<String, Object> response = null;
            Map<String, String> error;
            try {
                // clientKey is passed straight to delete as the document key. IOException and
                // NullPointerException are reported. Other exceptions propagate out of the worker.
                getDeviceDatabase().delete(clientKey);
                // "ok" is the string "true", not a boolean.
                response = ImmutableMap.of("ok", "true");
                error = null;
            } catch (IOException | NullPointerException e) {
                error = toErrorMap(e);
            }

            return toArray(error, response);
        }, callback);
    }

    protected boolean isNewDoc(Map<String, Object> doc) {
        // Reports whether the map carries a _rev field.
        return doc.containsKey("_rev");
    }

    /**
     * Executes "replicate" in the client for the list of provided docIds
     *
     * @param params   "doc_ids" (mandatory) the list of docIds to replicate, "mode" (optional) "upstream" or
     *                 "downstream" (default)
     * @param callback the callback to return list of replicated doc_ids
     */
    public void replicate(Map<String,Object> params, final AsFunction callback) {

        // Replication blocks this worker until it finishes or the device goes offline. The
        // callback fires only after that.
        executeAppScriptsWorkers(() -> {

            final Map<String, Object> response = new HashMap<>();
            // Any mode other than "upstream" is passed on as downstream.
            final String mode = params.get("mode") != null? CouchTyper.toString(params.get("mode")): "downstream";

            final Object docIdsArray = params.get("doc_ids");
            if (docIdsArray == null) {
                // A missing doc_ids returns at once, with the error message and an empty response.
                return toArray(ImmutableMap.of("message", "Param doc_ids is mandatory"), response);
            }
            Map<String, String> error;
            List<String> docIds = CouchTyper.toList(docIdsArray);
            try {

                // The ids are passed as a set, so duplicates are replicated once. The response
                // below still echoes the original list, duplicates included.
                replicateAndWait(mode, new HashSet<>(docIds));

                response.put("doc_ids", docIds);
                error = null;

            } catch (CouchbaseLiteException | InterruptedException | IOException e) {
                // Only CouchbaseLiteException, InterruptedException and IOException are handled
                // here. Offline and replication errors both arrive as the IOException thrown by
                // replicateAndWait.
                Timber.e("unable to replicate");
                error = toErrorMap(e);
            }

            return toArray(error, response);
        }, callback);
    }

    private static void replicateAndWait(String mode, HashSet<String> docIds) throws CouchbaseLiteException, InterruptedException, IOException {
        // Only "upstream" maps to a stream type. Every other mode passes null to
        // startDocsReplication.
        ReplStreamType streamType = "upstream".equals(mode) ? ReplStreamType.UPSTREAM: null;
        Replication replication = ServiceManager.getInstance().startDocsReplication(docIds, streamType);

        // Polls once a second while the replication runs. If the device goes offline, the
        // replication is stopped and the loop ends early.
        while (replication.isRunning()) {
            if (!NetworkHelper.isOnline()) {
                replication.stop();
                break;
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
        }

        // Fails if replication recorded an error or the network is down afterwards. The cause is
        // the replication's last error, which is null in the offline-only case.
        if (replication.getLastError() != null || !NetworkHelper.isOnline()) {
            throw new IOException("Replication failed", replication.getLastError());
        }
    }

}
