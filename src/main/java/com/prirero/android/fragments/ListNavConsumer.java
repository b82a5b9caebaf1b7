/*
 * Connects a list nav fragment to a data source. Each loaded list goes to the fragment's
 * recalculateRows, and the error and raw-source callbacks are passed to SourceConsumerDefaults
 * along with this consumer.
 */
package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceConsumerDefaults;

import java.util.List;
import java.util.Map;

public final class ListNavConsumer implements SourceConsumer {
    private final ListNavFragment fragment;

    public ListNavConsumer(ListNavFragment listNavFragment) {
        this.fragment = listNavFragment;
    }

    /**
     * The list is raw and passed on unchecked, so the fragment decides how to read its elements.
     */
    @Override
    public final void onSourceLoaded(List list) {
        this.fragment.recalculateRows(list);
    }

    @Override
    public void handleError(Throwable e) {
        SourceConsumerDefaults.handleError(this, e);
    }

    @Override
    public void handleSource(List<Map<String, Object>> list) {
        SourceConsumerDefaults.handleSource(this, list);
    }

    @Override
    public void onError() {
        SourceConsumerDefaults.onError(this);
    }

    @Override
    public void onError(Throwable e) {
        SourceConsumerDefaults.onError(this, e);
    }

    @Override
    public void toastErrorIfDebug() {
        SourceConsumerDefaults.toastErrorIfDebug(this);
    }
}
