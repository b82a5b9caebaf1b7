/*
 * Forwards a loaded source list to the inflater's calculateAndShowRows, targeting the container
 * given at construction.
 */
package com.prirero.android.ui.inflaters;

import android.view.ViewGroup;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

public final class RowContainerSourceConsumer implements SourceConsumer {

    private final BaseRowInflater inflater;
    private final ViewGroup container;

    public RowContainerSourceConsumer(BaseRowInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.container = container;
    }

    @Override
    public final void onSourceLoaded(List source) {
        // Calls the show variant, whereas RowContainerRefreshConsumer calls
        // calculateAndDisplayRows with the same arguments.
        inflater.calculateAndShowRows(container, source);
    }
}
