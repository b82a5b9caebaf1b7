/*
 * Gives access to databases on one server, and decides once, when it is built, whether to use the
 * in-process Couchbase Lite manager or HTTP calls, by whether the host is a local IP address. The
 * constructors all lead to the header-map one, filling in the application's active event and that
 * event's auth headers when they are not given. openDatabase and createDatabase branch on that
 * decision: local calls go to the shared manager, while remote calls build a URL from scheme,
 * host, port and database name and send it with the stored headers through the application's HTTP
 * client. Closing always acts on the local manager, and deleteDatabase does nothing for a remote
 * server.
 */
package com.prirero.android.api;

import com.couchbase.lite.CblCompat;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.google.common.base.MoreObjects;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrireRoServer {

    private static final String TAG = "PrireRoServer";
    /**
     * This is the value java.net.URL.getPort returns when the URL names no port; getUrlBuilder
     * then leaves the port out so the scheme's default applies.
     */
    private static final int NO_PORT_SPECIFIED = -1;
    protected static final PrireRoApplication prireRoApplication;
    protected static final Manager couchbaseManager;

    static {
        // Runs once, when the class is first initialised, so every instance shares this
        // application and its Couchbase Lite manager.
        prireRoApplication = PrireRoApplication.getInstance();
        couchbaseManager = prireRoApplication.getCouchbaseManager();

    }

    protected final OkHttpClient httpClient = prireRoApplication.getHttpClient();
    protected final boolean isLocal;
    protected final String scheme;
    protected final Headers httpHeaders;

    protected int port;
    protected String host;

    public PrireRoServer(final URL serverURL) {
        this(serverURL.getProtocol(), serverURL.getHost(), serverURL.getPort());
    }

    public PrireRoServer(final URL serverURL, final PrireRoEvent event) {
        this(serverURL.getProtocol(), serverURL.getHost(), serverURL.getPort(), event);
    }

    public PrireRoServer(final String scheme, final String host, final int port) {
        // With no event given, the auth headers come from the application's currently active
        // event.
        this(scheme, host, port, prireRoApplication.getActiveEvent());
    }

    public PrireRoServer(final String scheme, final String host, final int port, final PrireRoEvent event) {
        this(scheme, host, port, NetworkHelper.getServerAuthHeaders(event));
    }

    public PrireRoServer(final String scheme, final String host, final int port, final Map<String, String> headers) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;
        // This is decided once here, and every later call branches on the flag rather than on the
        // current host.
        this.isLocal = NetworkHelper.isLocalIpAddress(host);
        // Auth headers are only sent to remote servers
        this.httpHeaders = !isLocal ? Headers.of(headers) : Headers.of();

    }

    public PrireRoDatabase openDatabase(final String databaseName) throws DatabaseAccessException {
        return openDatabase(databaseName, false);
    }

    public PrireRoDatabase openLocalDatabase(final String databaseName, final boolean shouldCreate) throws DatabaseAccessException, IllegalStateException {
        try {
            // With shouldCreate, getDatabase makes the database if it is missing; otherwise
            // getExistingDatabase must find an existing one.
            Database database = shouldCreate ? couchbaseManager.getDatabase(databaseName) : couchbaseManager.getExistingDatabase(databaseName);

            if (database == null) {
                throw new IllegalStateException("Unable to open database");
            }

            return new PrireRoDatabase(this, databaseName);
        } catch (Exception exc) {
            throw new DatabaseAccessException("Unable to connect to local DB: " + databaseName, exc);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public PrireRoDatabase openDatabase(final String databaseName, final boolean shouldCreate) throws DatabaseAccessException {
        if (isLocal) {
            return openLocalDatabase(databaseName, shouldCreate);
        }

        try {

            // For a remote server, a GET on the database URL checks whether the database exists
            // before the wrapper object is returned.
            String databasePath = getUrlBuilder().pathSegment(databaseName).toUrlString();
            Request request = getRequestBuilder().url(databasePath).get().build();
            Response response = httpClient.newCall(request).execute();

            // A 404 with shouldCreate creates the database and falls through. Any other code
            // except 200 throws; for example, a 404 without shouldCreate gives "HTTP status code
            // 404: " followed by the body text.
            if (shouldCreate && response.code() == 404) {
                createDatabase(databaseName);
            } else if (response.code() != 200) {
                throw new DatabaseAccessException("HTTP status code " + response.code() + ": " + response.body().string());
            }

            // Allow system resources to be cleaned up
            if (response.body() != null) {
                response.body().close();
            }
        } catch (IOException exc) {
            // Connection and read failures of the request come out as DatabaseAccessException,
            // with the IOException as the cause.
            throw new DatabaseAccessException("Unable to connect to server", exc);
        }

        // Reached on a 200, or after the create call on a 404; the returned object holds only this
        // server and the name.
        return new PrireRoDatabase(this, databaseName);
    }

    /**
     * Uses the manager's getDatabase, which creates the database if needed. A library exception or
     * a null result both become DatabaseAccessException, so true is the only value ever returned.
     */
    public boolean createLocalDatabase(final String databaseName) throws DatabaseAccessException {
        Database database;
        try {
            database = prireRoApplication.getCouchbaseManager().getDatabase(databaseName);
        } catch (CouchbaseLiteException e) {
            throw new DatabaseAccessException("Unable to create database: " + databaseName, e);
        }

        if (database == null) {
            throw new DatabaseAccessException("Unable to create database: " + databaseName);
        }

        return true;
    }

    public boolean createDatabase(final String databaseName) throws DatabaseAccessException {
        if (isLocal) {
            return createLocalDatabase(databaseName);
        }

        try {
            String databasePath = getUrlBuilder().pathSegment(databaseName).toUrlString();
            // The PUT carries an empty body typed as JSON, and creation is judged by the status
            // code alone.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
            Request request = getRequestBuilder().url(databasePath).put(body).build();
            Response response = httpClient.newCall(request).execute();
            int code = response.code();

            // Allow system resources to be cleaned up
            if (response.body() != null) {
                response.body().close();
            }

            // Only 201 counts as created; any other code, for example 200 or 404, returns false
            // instead of throwing.
            return (code == 201);
        } catch (IOException exc) {
            throw new DatabaseAccessException("Unable to connect to server", exc);
        }
    }

    /**
     * Walks the manager's open databases and forgets only the first one whose name matches; an
     * unknown name does nothing. This runs against the local manager whatever isLocal says.
     */
    public void closeDatabase(final String databaseName) {
        for (Database openDatabase : couchbaseManager.allOpenDatabases()) {
            if (openDatabase.getName().equals(databaseName)) {
                CblCompat.forgetDatabase(couchbaseManager, openDatabase);
                break;
            }
        }

    }

    public void closeDatabase(final PrireRoDatabase database) {
        // A null database is ignored.
        if (database == null) return;

        this.closeDatabase(database.getDatabaseName());
    }

    /**
     * For a local server, opens the database through the manager and deletes it, returning true
     * even when the manager gives back null. For a remote server, no request is sent and false is
     * returned.
     */
    public boolean deleteDatabase(final String databaseName) throws CouchbaseLiteException, IOException {
        if (isLocal) {
            Database database = couchbaseManager.getDatabase(databaseName, true);
            if (database != null) {
                try {
                    database.delete();
                } catch (IllegalStateException exc) {
                    // Deleting through Couchbase Lite failed, so delete the database path directly
                    PrireRoLog.e(TAG, "Unable to deleted CBL db, trying to clean files directly", exc);
                    // Falls back to removing the database path directly. A path that no longer
                    // exists counts as deleted, and only a failed file delete raises IOException.
                    String path = CblCompat.getPath(database);
                    File file = new File(path);
                    boolean deleteResult = !file.exists() || file.delete();
                    if (!deleteResult) {
                        throw new IOException("DB can't be deleted: " + databaseName);
                    }
                }
            }

            return true;
        }

        return false;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getHost() {
        return host;
    }

    /**
     * isLocal and the headers were fixed from the constructor's host, so changing the host here
     * does not recompute them.
     */
    public void setHost(final String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public Headers getHeaders() {
        return httpHeaders;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Host", host)
                .add("Port", port)
                .add("Local", isLocal)
                .toString();
    }

    UrlBuilder getUrlBuilder() {
        if (port != NO_PORT_SPECIFIED) {
            return UrlBuilder.forHost(scheme, host, port);
        } else {
            return UrlBuilder.forHost(scheme, host);
        }
    }

    Request.Builder getRequestBuilder() {
        // Every request built here carries the headers fixed at construction, which are empty for
        // local hosts.
        return new Request.Builder().headers(httpHeaders);
    }
}
