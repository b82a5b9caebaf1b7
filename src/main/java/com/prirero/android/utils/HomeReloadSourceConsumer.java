/*
 * Forwards each loaded source list straight to HomeReloadReceiver through one shared stateless
 * instance.
 */
package com.prirero.android.utils;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

public final class HomeReloadSourceConsumer implements SourceConsumer {

    public static final HomeReloadSourceConsumer instance = new HomeReloadSourceConsumer();

    private HomeReloadSourceConsumer() {
    }

    @Override
    public final void onSourceLoaded(List data) {
        HomeReloadReceiver.handleLoadedSource(data);
    }

}
