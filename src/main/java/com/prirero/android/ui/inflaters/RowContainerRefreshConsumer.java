/*
 * Forwards a loaded source list to the inflater's calculateAndDisplayRows for the container held
 * since construction.
 */
package com.prirero.android.ui.inflaters;

import android.view.ViewGroup;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

public final class RowContainerRefreshConsumer implements SourceConsumer {

    private final BaseRowInflater inflater;
    private final ViewGroup container;

    public RowContainerRefreshConsumer(BaseRowInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.container = container;
    }

    @Override
    public final void onSourceLoaded(List source) {
        // Calls the display variant, unlike RowContainerSourceConsumer, which calls
        // calculateAndShowRows.
        inflater.calculateAndDisplayRows(container, source);
    }
}
