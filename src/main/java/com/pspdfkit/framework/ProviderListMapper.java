/*
 * Maps each change marker from the manager's stream to a new ArrayList copy of the registered
 * providers. Subscribers therefore get a snapshot that later adds and removes don't alter, and the
 * marker's content is ignored.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

final class ProviderListMapper implements Function<EmptyMarker, List<PdfDrawableProvider>> {
    final DrawableProviderManager drawableManager;

    ProviderListMapper(DrawableProviderManager drawableManager) {
        this.drawableManager = drawableManager;
    }

    @Override
    public List<PdfDrawableProvider> apply(@NonNull EmptyMarker emptyMarker) throws Exception {
        return new ArrayList<>(drawableManager.providers.listeners);
    }
}
