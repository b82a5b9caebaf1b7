/*
 * Adapts the SourceConsumer callback for banners: when a source list finishes loading, its images
 * are bound to the row whose info and holder were given at construction.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

public final class BannerRowSourceConsumer implements SourceConsumer {

    private final BannerRowInflater inflater;
    private final BaseRowInfo info;
    private final BaseRowInflater.BaseRowViewHolder holder;

    public BannerRowSourceConsumer(BannerRowInflater inflater, BaseRowInfo info, BaseRowInflater.BaseRowViewHolder holder) {
        this.inflater = inflater;
        this.info = info;
        this.holder = holder;
    }


    @Override
    public final void onSourceLoaded(List source) {
        // Passes the loaded list on unchanged, together with the info and holder fixed in the
        // constructor.
        inflater.bindBannerImages(info, holder, source);
    }
}
