/*
 * Loads data-source items from a Couchbase database on a background task and passes them to a
 * consumer. `getPrireRoRepository` picks the database: a server built from the templated remote
 * URL and name, or the active event's database. It wraps that database in a repository, with the
 * render mapping added when one is set. Each load then chooses a query style from the data
 * source's flags. Results go to `handleSource` or `handleTypedSource`, and failures go to
 * `handleError` after `fillDetails`. `withAdditionalRenderMapping` has to be called before a load
 * starts, because the field is read inside the background step.
 */
package com.prirero.android.models.ds;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.couchbase.PrireRoRepositorySupport;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CouchSourceLoader extends SourceLoader {

    protected CouchSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    public static SourceLoader forDataSource(@NonNull DataSource dataSource, @Nullable String navDocId) throws IllegalStateException {
        if (dataSource == null) throw new IllegalStateException("Source loading error, no DataSource found");
        SourceLoader result = new CouchSourceLoader(dataSource);
        result.setNavDocId(navDocId);
        return result;
    }

    private PrireRoRepositorySupport getPrireRoRepository(PrireRoEvent event) throws DatabaseAccessException, IllegalArgumentException {
        PrireRoDatabase prireRoDatabase;
        // The remote server is used only when both the name and the URL are non-empty. If either
        // is empty, the active event's database is used instead.
        if (!dataSource.getRemoteDbName().isEmpty() && !dataSource.getRemoteDbUrl().isEmpty()) {
            // One `RenderValues` instance renders both the URL and the database name, so both
            // templates see the same values.
            RenderValues renderValues = new RenderValues();
            Uri uri = Uri.parse(MustacheHelper.execute(dataSource.getRemoteDbUrl(), renderValues));
            String protocol = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            if (port == -1) {
                UriScheme scheme = UriScheme.fromSchemeString(uri.getScheme());
                if (scheme == UriScheme.HTTP || scheme == UriScheme.HTTPS) {
                    port = scheme.getDefaultPort();
                } else {
                    throw new IllegalArgumentException("Unpexted url's protocol : " + uri);
                }
            }

            PrireRoServer server = new PrireRoServer(protocol, host, port);
            String dbName = MustacheHelper.execute(dataSource.getRemoteDbName(), renderValues);
            prireRoDatabase = server.openDatabase(dbName);
        } else {
            prireRoDatabase = event.getEventDatabase();
        }

        PrireRoRepositorySupport result = new PrireRoRepositorySupport(prireRoDatabase, dataSource);
        // The mapping is added only when `withAdditionalRenderMapping` stored one; otherwise the
        // repository renders with its own values.
        if (additionalRenderMapping != null) {
            result.addMapping(additionalRenderMapping);
        }
        return result;
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected void onError(Throwable ex) {
                sourceConsumer.handleError(fillDetails(ex));
            }

            @Override
            protected List<Map<String, Object>> doInBackground(Void... voids) throws Exception {
                PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
                // Having no active event is not treated as an error: the consumer gets an empty
                // list through `onSuccess`.
                if (activeEvent == null) {
                    return Collections.emptyList();
                }

                PrireRoRepositorySupport repository = getPrireRoRepository(activeEvent);

                // The branches have a fixed precedence: a non-empty show, then raw document, then
                // raw response, then parsed query rows.
                if (!Strings.isNullOrEmpty(dataSource.getShow())) {
                    return CouchTyper.toListWithoutNulls(repository.show());

                } else if (dataSource.isRawDocument()) {
                    return Collections.singletonList(repository.getDocMap());

                } else if (dataSource.isRawResponse()) {
                    List<Map<String, Object>> result = new ArrayList<>();
                    Object rawResponse = repository.queryRaw();
                    // A raw response that is not a Map, such as a top-level list, produces an
                    // empty list here.
                    if (rawResponse instanceof Map) {
                        result.add((Map<String, Object>) rawResponse);
                    }
                    return result;

                } else {
                    Object rawResponse = repository.queryRaw();
                    // `parseRawResponse` unwraps "rows" and "value" entries into plain item maps.
                    return parseRawResponse(rawResponse);
                }
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> items) {
                sourceConsumer.handleSource(items);
            }
        }.executeForCbl();
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> resultType, final TypedSourceConsumer<T> sourceConsumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) throws Exception {
                PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
                // Without an active event the typed consumer receives null.
                // `SourceLoader.load(TypeReference)` drops a null result instead of emitting it.
                if (activeEvent == null) {
                    return null;
                }

                PrireRoRepositorySupport repository = getPrireRoRepository(activeEvent);

                // The typed path checks only for a show. The raw-document and raw-response flags
                // are not consulted, so every other case goes through `queryRaw`.
                if (!Strings.isNullOrEmpty(dataSource.getShow())) {
                    return repository.show(resultType);

                } else {
                    return repository.queryRaw(resultType);
                }
            }

            @Override
            protected void onError(Throwable ex) {
                sourceConsumer.handleError(fillDetails(ex));
            }

            @Override
            protected void onSuccess(T items) {
                sourceConsumer.handleTypedSource(items);
            }
        }.executeForCbl();
    }

    @Override
    public SourceLoader withAdditionalRenderMapping(Map<String, Object> additionalRenderMapping) {
        // This stores the mapping and returns this for chaining. The three-argument
        // `SourceLoader.forDataSource` reaches it after building the loader.
        this.additionalRenderMapping = additionalRenderMapping;
        return this;
    }

}
