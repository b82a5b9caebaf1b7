package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

/**
 * Forwards each loaded source list to the carousel fragment as its slides.
 */
public final class z implements SourceConsumer {
    private final CarouselNavFragment fragment;

    public z(CarouselNavFragment carouselNavFragment) {
        this.fragment = carouselNavFragment;
    }

    @Override
    public final void onSourceLoaded(List list) {
        this.fragment.onSlidesLoaded(list);
    }
}
