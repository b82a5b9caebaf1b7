/*
 * An Rx mapping step that narrows the drawable providers to those that draw on one page index, set
 * when the step is built.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Selects the providers that draw on the page we are looking for.
 */
public final class PageFilterFunction implements Function<List<PdfDrawableProvider>, List<PdfDrawableProvider>> {
    final DrawableProviderManager drawableManager;
    final int pageIndex;

    public PageFilterFunction(DrawableProviderManager drawableProviderManager, int pageIndex) {
        this.drawableManager = drawableProviderManager;
        this.pageIndex = pageIndex;
    }

    @Override
    public List<PdfDrawableProvider> apply(@NonNull List<PdfDrawableProvider> providers) throws Exception {
        final List<PdfDrawableProvider> finalProviders = new ArrayList<>();
        // Iterates the providers registered with the manager at the moment apply runs.
        for (PdfDrawableProvider provider : drawableManager.providers.listeners) {
            final Set<Integer> filteredPages = provider.getFilteredPages();
            // Check if current provider paints on this pageIndex.
            if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(pageIndex)) {
                finalProviders.add(provider);
            }
        }
        return finalProviders;
    }
}
