package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * Loads a source by running an app script; results are parsed off the main thread and delivered on
 * it.
 */
public class JavaScriptSourceLoader extends SourceLoader {

    JavaScriptSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    private Single<List<Map<String, Object>>> loadSourceInner() {
        return AsExecutors.getAsExecutor()
                .performScript(dataSource.getAppScriptInfo())
                .observeOn(Schedulers.computation())
                .map(this::parseRawResponse)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private <T> Single<T> loadTypedSourceInner(TypeReference<? extends T> resultType) {
        return AsExecutors.getAsExecutor()
                .performScript(dataSource.getAppScriptInfo())
                .observeOn(Schedulers.computation())
                .<T>map(rawResponse -> ObjectMapperFactory.getObjectMapper().convertValue(rawResponse, resultType))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Preferably use this methods in async chains.<br>
     * New RxJava version of {@link #loadSource(SourceConsumer)}
     */
    @Override
    public Single<List<Map<String, Object>>> load() {
        return loadSourceInner();
    }

    /**
     * Callback version of {@link #load()}.
     * Preferable use {@link #load()} in async chains.
     */
    @Deprecated
    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        loadSourceInner()
                .subscribe(sourceConsumer::handleSource, e -> sourceConsumer.handleError(fillDetails(e)));
    }

    /**
     * Callback version of {@link #load(TypeReference)}.
     * Preferable use {@link #load(TypeReference)} in async chains.
     */
    @Deprecated
    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> resultType, TypedSourceConsumer<T> sourceConsumer) {
        loadTypedSourceInner(resultType)
                .subscribe(sourceConsumer::handleTypedSource, e -> sourceConsumer.handleError(fillDetails(e)));
    }

    /**
     * Preferred method for loading typed source(s).<br>
     * New version of {@link #loadTypedSource(TypeReference, TypedSourceConsumer)}.
     *
     * @param resultType type of loaded data
     * @param <T>        Type of loaded data
     * @return Single wrapper for of loaded data
     */
    @Override
    public <T> Single<T> load(TypeReference<? extends T> resultType) {
        return loadTypedSourceInner(resultType);
    }
}
