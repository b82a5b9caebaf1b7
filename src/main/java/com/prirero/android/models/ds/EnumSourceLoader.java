/*
 * Serves a data source's inline source without any I/O. The untyped load runs synchronously on the
 * caller's thread with nulls removed. The typed load converts the source with Jackson's
 * `ObjectMapper` on an `AsyncTask` and reports through the typed consumer.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

public class EnumSourceLoader extends SourceLoader {

    protected EnumSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(SourceConsumer sourceConsumer) {
        // The consumer is called before `loadSource` returns, unlike the other loaders, which
        // deliver later from a task.
        sourceConsumer.handleSource(CollectionHelper.removeNulls(dataSource.getSourceAsList()));
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> resultType, final TypedSourceConsumer<T> sourceConsumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) throws Exception {
                ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                // `convertValue` reshapes the raw source into `resultType`. A mismatch throws, and
                // the exception reaches `handleError` wrapped by `fillDetails`.
                return objectMapper.convertValue(dataSource.getSource(), resultType);
            }

            @Override
            protected void onError(Throwable ex) {
                sourceConsumer.handleError(fillDetails(ex));
            }

            @Override
            protected void onSuccess(T items) {
                sourceConsumer.handleTypedSource(items);
            }
        }.execute();
    }


}
