// Stand-in for the PDF SDK's PdfDrawableProvider, which is not served: only the members the tree calls.
package com.pspdfkit.ui.drawable;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/** Supplies drawables that are drawn over the pages; observers hear when they change. */
public abstract class PdfDrawableProvider {

    /** Returned by {@link #getFilteredPages()} when drawables may be on every page. */
    public static final Set<Integer> NO_FILTERED_PAGES = Collections.unmodifiableSet(new HashSet<Integer>());

    public interface DrawableProviderObserver {
        void onDrawablesChanged(@NonNull PdfDrawableProvider provider);

        void onDrawablesChanged(@NonNull PdfDrawableProvider provider, @IntRange(from = 0) int pageIndex);
    }

    @NonNull private final List<DrawableProviderObserver> observers = new CopyOnWriteArrayList<>();
    @NonNull private Set<Integer> filteredPages = NO_FILTERED_PAGES;

    /** The drawables of one page. */
    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);

    /** The drawables of one page, computed when subscribed. */
    @NonNull
    public Observable<PdfDrawable> getDrawablesForPageAsync(@NonNull final Context context, @NonNull final PdfDocument document, @IntRange(from = 0) final int pageIndex) {
        return Observable.defer(new Callable<Observable<PdfDrawable>>() {
            @Override
            public Observable<PdfDrawable> call() {
                List<? extends PdfDrawable> drawables = getDrawablesForPage(context, document, pageIndex);
                if (drawables == null) {
                    return Observable.empty();
                }
                return Observable.<PdfDrawable>fromIterable(drawables);
            }
        });
    }

    /** Pages that may carry drawables, or {@link #NO_FILTERED_PAGES} for all pages. */
    @NonNull
    public Set<Integer> getFilteredPages() {
        return filteredPages;
    }

    public void setFilteredPages(@Nullable Set<Integer> pages) {
        filteredPages = pages == null ? NO_FILTERED_PAGES : Collections.unmodifiableSet(new HashSet<>(pages));
        notifyDrawablesChanged();
    }

    public void registerDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.remove(observer);
    }

    public void notifyDrawablesChanged() {
        for (DrawableProviderObserver observer : observers) {
            observer.onDrawablesChanged(this);
        }
    }

    public void notifyDrawablesChanged(@IntRange(from = 0) int pageIndex) {
        for (DrawableProviderObserver observer : observers) {
            observer.onDrawablesChanged(this, pageIndex);
        }
    }
}
