/*
 * Holds the registered drawable providers and republishes them as a stream. Each add or remove
 * goes through the listener collection, whose onChanged callback pushes a new marker into
 * stateProcessor. observeProviders maps every marker to a copy of the provider list. Because the
 * BehaviorProcessor starts seeded with a marker, a new subscriber receives the current list at
 * once.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Class which is responsible for managing drawable providers.
 */
public final class DrawableProviderManager implements PdfDrawableManager {

    // Used to emit changes to providers list.
    public BehaviorProcessor<EmptyMarker> stateProcessor = BehaviorProcessor.createDefault(new EmptyMarker());

    // Stores active providers.
    @NonNull final ListenerCollection<PdfDrawableProvider> providers;
    // Scheduler the provider list is observed on.
    public Scheduler scheduler;

    public DrawableProviderManager() {
        this(Schedulers.computation());
    }

    @VisibleForTesting
    private DrawableProviderManager(Scheduler scheduler) {
        this.providers = new ListenerCollection<>(new ListenerCollection.UpdateCallback<PdfDrawableProvider>() {
            @Override
            public void onChanged() {
                // The marker carries no data; it only triggers a new mapping to a fresh snapshot.
                stateProcessor.onNext(new EmptyMarker());
            }
        });
        this.scheduler = scheduler;
    }

    @Override
    public void addDrawableProvider(@NonNull final PdfDrawableProvider drawableProvider) {
        Preconditions.requireArgumentNotNull(drawableProvider, "drawableProvider");
        providers.add(drawableProvider);
    }

    @Override
    public void removeDrawableProvider(@NonNull final PdfDrawableProvider drawableProvider) {
        Preconditions.requireArgumentNotNull(drawableProvider, "drawableProvider");
        providers.remove(drawableProvider);
    }

    public Observable<List<PdfDrawableProvider>> observeProviders() {
        // subscribeOn moves the subscription, and with it the mapping of the replayed first
        // marker, onto the scheduler. Later markers are mapped on whatever thread changed the
        // collection.
        return stateProcessor.toObservable().map(new ProviderListMapper(this)).subscribeOn(scheduler);
    }
}
