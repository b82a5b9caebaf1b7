/*
 * Connects a carousel nav fragment to a data source. Each loaded list goes straight to the
 * fragment's onSlidesLoaded, and every error and raw-source callback is passed to
 * SourceConsumerDefaults along with this consumer.
 */
package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceConsumerDefaults;

import java.util.List;
import java.util.Map;

public final class CarouselNavConsumer implements SourceConsumer {
    private final CarouselNavFragment fragment;

    /**
     * A null fragment is not rejected here; it would fail only when the first list arrives.
     */
    public CarouselNavConsumer(CarouselNavFragment carouselNavFragment) {
        this.fragment = carouselNavFragment;
    }

    /**
     * The list is raw and passed on unchecked, so the fragment decides how to read its elements.
     */
    @Override
    public final void onSourceLoaded(List list) {
        this.fragment.onSlidesLoaded(list);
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
