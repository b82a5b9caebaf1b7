/*
 * Turns raw row maps into precalculated row infos for a nav doc and emits them as batches. Each
 * row's "agenda_type" picks the nav doc's render type, whose calculator precalculates the row from
 * its values. Rows with no calculator are dropped. The work runs on the computation scheduler, and
 * only non-empty batches are emitted.
 */
package com.prirero.android.tasks.precalculaterows;

import com.annimon.stream.Stream;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RowsDataCalculator<I extends BaseRowInfo> {
    protected static final String TAG = "RowsDataCalculator";

    /**
     * A batch closes after one second or on reaching 300 rows, whichever comes first.
     */
    private static final int ROWS_LOADING_BATCH_SIZE = 300;

    protected final RenderableNavDoc navDoc;
    private final List<Map<String, Object>> rowsRawData;

    public RowsDataCalculator(RenderableNavDoc doc, List<Map<String, Object>> rows) {
        rowsRawData = rows;
        navDoc = doc;
    }

    private I getRowInfo(Map<String, Object> row) {
        RowInfoCalculator<I> rowInfoCalculator = getRowInfoCalculator(row);
        // A null result here makes getRowInfos skip the row.
        if (rowInfoCalculator == null) return null;

        return rowInfoCalculator.preCalculateRow(new RenderValues(row));
    }

    public RowInfoCalculator<I> getRowInfoCalculator (Map<String, Object> row) {
        return navDoc.getRowRenderType(CouchTyper.toString(row.get("agenda_type"))).<I>getRowInfoCalculator(navDoc);
    }

    // Rows are emitted in batches collected each second, up to the batch size
    public Observable<List<I>> getRowInfos() {
        // Empty input emits one empty list, unlike the main path, which never emits an empty
        // batch.
        if (rowsRawData.isEmpty()) return Observable.just(Collections.emptyList());

        return
            Observable.<I>create(emitter -> {
                Stream.of(rowsRawData)
                    .map(this::getRowInfo)
                    .filter(info -> (info != null))
                    .forEach(emitter::onNext);
                emitter.onComplete();
            })
            .subscribeOn(Schedulers.computation())
            .buffer(1, TimeUnit.SECONDS, ROWS_LOADING_BATCH_SIZE)
            .filter(b -> !b.isEmpty());
    }
}
