package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

/**
 * Forwards each loaded source list to the list fragment so it can rebuild its rows.
 */
public final class s0 implements SourceConsumer {
    private final ListNavFragment fragment;

    public s0(ListNavFragment listNavFragment) {
        this.fragment = listNavFragment;
    }

    @Override
    public final void onSourceLoaded(List list) {
        this.fragment.recalculateRows(list);
    }
}
