/*
 * Base class for data-source loaders. Call order is: get a loader from `forDataSource`, optionally
 * attach a nav doc id and render mapping, then load. The factory picks a subclass by source type.
 * Subclasses implement the callback methods `loadSource` and `loadTypedSource`. `load()` and
 * `load(TypeReference)` adapt those callbacks to RxJava `Single`. `fillDetails` adds context to
 * errors, and `parseRawResponse` turns CouchDB-style responses into item lists.
 */
package com.prirero.android.models.ds;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.DataSource;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public abstract class SourceLoader {

protected static final String TAG = SourceLoader.class.getSimpleName();
protected final DataSource dataSource;
/**
 * The application instance is captured once, when the loader is constructed.
 */
protected final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
/**
 * The nav doc id is used only in the message built by `fillDetails`.
 */
protected String navDocId;
protected Map<String, Object> additionalRenderMapping;

protected SourceLoader(DataSource dataSource) {
    this.dataSource = dataSource;
}

public static SourceLoader forDataSource(@NonNull DataSource dataSource, @Nullable Map<String, Object> additionalRenderMapping, @Nullable String navDocId) throws IllegalStateException {
    // The static call binds to `SourceLoader`'s own overloads, which dispatch on source type. The
    // mapping is kept only by subclasses that override `withAdditionalRenderMapping`; here that is
    // only `CouchSourceLoader`.
    return forDataSource(dataSource, navDocId).withAdditionalRenderMapping(additionalRenderMapping);
}

protected Throwable fillDetails(Throwable ex) {
    // An `ExecutionException` is unwrapped so the new `IOException` points at the real failure.
    // For example, `ExecutionException(SocketTimeoutException)` becomes `IOException(message,
    // SocketTimeoutException)`.
    Throwable executionException = ex instanceof ExecutionException ? ex.getCause() : ex;
    return new IOException("Unable to load source for navDoc's id: " + navDocId + ", from data source" + dataSource, executionException);
}

public void setNavDocId(String navDocId) {
    this.navDocId = navDocId;
}

public static SourceLoader forDataSource(@NonNull DataSource dataSource, String navDocId) throws IllegalStateException {
    SourceLoader result = forDataSource(dataSource);
    result.setNavDocId(navDocId);
    return result;
}

/**
 * Preferably use this methods in async chains.
 */
public Single<List<Map<String, Object>>> load() {
    // `Single.create` runs `loadSource` again for each subscriber; nothing is cached between
    // subscriptions.
    return Single.create(emitter -> {
                loadSource(new SourceConsumer() {

                    @Override
                    public void onSourceLoaded(@NonNull List<Map<String, Object>> items) {
                        emitter.onSuccess(items);
                    }

                    // Errors reach the emitter through `handleError`, which logs, reports and
                    // toasts, then calls `onError(Throwable)`. The no-argument form is not needed
                    // for that path.
                    @Override
                    public void onError() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable ex) {
                        emitter.onError(ex);
                    }

                    @Override
                    public void handleError(Throwable error) {
                        SourceConsumerDefaults.handleError(this, error);
                    }

                    @Override
                    public void handleSource(List<Map<String, Object>> items) {
                        SourceConsumerDefaults.handleSource(this, items);
                    }

                    @Override
                    public void toastErrorIfDebug() {
                        SourceConsumerDefaults.toastErrorIfDebug(this);
                    }
                });
            }
    );
}

/**
 * @return Preferred method for loading typed source(s)
 */
public <T> Single<T> load(final TypeReference<? extends T> resultType) {
    return Single.create(emitter -> {
                // The typed consumer's `onError` first runs its `super` chain, then fails the
                // emitter.
                loadTypedSource(resultType, new TypedSourceConsumer<T>() {

                    @Override
                    protected void onError(Throwable ex) {
                        super.onError(ex);
                        emitter.onError(ex);
                    }

                    @Override
                    public void onTypedSourceLoaded(@Nullable T items) {
                        if (items != null) {
                            emitter.onSuccess(items);
                        } // else ignore it
                    }
                });
            }
    );
}

/**
 * Worked example: for {"rows":[{"key":1,"value":{"a":1}},{"value":2,"doc":{...}}]}, the first row
 * yields {"a":1}. The second row has "doc", so it is kept whole. A response without "rows" is
 * itself treated as the list of containers, and a row whose "value" converts to a null map is
 * dropped.
 */
protected List<Map<String, Object>> parseRawResponse(@Nullable Object couchDbResponse) {
    if (couchDbResponse == null) {
        return Collections.emptyList();
    }
    // if we have rows in our response we should work with them
    Map<String, Object> rawResponseMap = CouchTyper.toMap(couchDbResponse, CouchTyper.FAIL.SKIP);
    List<Map<String, Object>> containers = rawResponseMap.containsKey("rows") ?
            CouchTyper.toListWithoutNulls(rawResponseMap.get("rows")) :
            CouchTyper.toListWithoutNulls(couchDbResponse);
    List<Map<String, Object>> result = new ArrayList<>();
    for (Map<String, Object> itemContainer : containers) {
        if (itemContainer.containsKey("value") && !itemContainer.containsKey("doc")) {
            Map<String, Object> value = CouchTyper.toNullableMap(itemContainer.get("value"));
            if (value != null) {
                result.add(value);
            }
        } else {
            result.add(itemContainer);
        }
    }
    return result;
}

@Deprecated
public abstract void loadSource(final SourceConsumer sourceConsumer);

@Deprecated
public abstract <T> void loadTypedSource(final TypeReference<? extends T> resultType, TypedSourceConsumer<T> sourceConsumer);

/**
 * A null data source throws immediately. An unknown source type gets `UnExpectedSourceLoader`,
 * which reports the problem at load time instead of at construction.
 */
protected static SourceLoader forDataSource(@NonNull DataSource dataSource) throws IllegalStateException {
    if (dataSource == null) throw new IllegalStateException("Source loading error, no DataSource found");
    SourceLoader result;
    switch (dataSource.getSourceType()) {
        case JavaScript:
            result = new JavaScriptSourceLoader(dataSource);
            break;
        case Enum:
            result = new EnumSourceLoader(dataSource);
            break;
        case Couch:
            result = new CouchSourceLoader(dataSource);
            break;
        case URL:
            result = new UrlSourceLoader(dataSource);
            break;
        default:
            result = new UnExpectedSourceLoader(dataSource);
    }
    return result;
}

/**
 * By default the mapping is ignored and the same loader is returned.
 */
public SourceLoader withAdditionalRenderMapping(Map<String, Object> additionalRenderMapping) {
    return this;
}

}
