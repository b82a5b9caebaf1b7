/*
 * Fallback loader for source types the factory does not recognise. Both load methods log a warning
 * and pass an `IllegalStateException` to the consumer's `handleError` synchronously, on the
 * caller's thread, and deliver no data. Because `handleError` then reaches `onError`,
 * `SourceLoader`'s `Single` wrappers fail at once.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.PrireRoLog;

public class UnExpectedSourceLoader extends SourceLoader {

    protected UnExpectedSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(SourceConsumer sourceConsumer) {
        PrireRoLog.w(TAG, "Unable to load source from DataSource with an unexpected type: " + dataSource);
        sourceConsumer.handleError(new IllegalStateException("Unable to load source from DataSource with an unexpected type"));
    }

    @Override
    public <T> void loadTypedSource(TypeReference<? extends T> resultType, TypedSourceConsumer<T> sourceConsumer) {
        PrireRoLog.w(TAG, "Unable to load source from DataSource with an unexpected type: " + dataSource);
        sourceConsumer.handleError(new IllegalStateException("Unable to load source from DataSource with an unexpected type"));
    }
}
