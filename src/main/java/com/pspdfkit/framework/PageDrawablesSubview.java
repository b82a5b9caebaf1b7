/*
 * Collects PdfDrawable objects from PdfDrawableProvider instances for one page, keeps them per
 * provider, and keeps their PDF-to-view matrix current. setDrawableProviders clears earlier state
 * and then loads each provider in turn on an io thread, adding each result on the main thread.
 * Loading registers this subview as the provider's observer, so onDrawablesChanged later refetches
 * that provider's drawables and replaces its entry. clearDrawables unregisters the providers and
 * empties the map, and recycle cancels the load before clearing. Several methods assert the main
 * thread before touching the map or the matrix.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PageDrawablesSubview extends PageView.PageRenderState implements PdfDrawableProvider.DrawableProviderObserver {
    @Nullable
    private Disposable drawablesSubscription;
    /**
     * One entry per provider, replaced whole whenever that provider's drawables are loaded again.
     */
    @NonNull
    public final Map<PdfDrawableProvider, List<? extends PdfDrawable>> drawablesByProvider = new HashMap();
    /**
     * One matrix shared by every drawable of the page; it is filled from the owner in the
     * constructor and in updateTransformation.
     */
    @NonNull
    private final Matrix pdfToViewMatrix = new Matrix();

    @Override
    @MainThread
    public final void recycle() {
        if (this.drawablesSubscription != null) {
            this.drawablesSubscription.dispose();
            this.drawablesSubscription = null;
        }
        clearDrawables();
    }

    public PageDrawablesSubview(PageView pageView, PageLayout.PageLayoutState pageState) {
        super(pageView, pageState);
        // Fills the matrix before any drawable is loaded, so the first drawables receive a current
        // transformation.
        pageView.applyTransformation(this.pdfToViewMatrix);
    }

    @MainThread
    private void clearDrawables() {
        ExecutorFactory.assertMainThread("Page drawables touched from non-main thread.");
        // Only providers that already have an entry in the map are unregistered here.
        for (PdfDrawableProvider pdfDrawableProvider : this.drawablesByProvider.keySet()) {
            pdfDrawableProvider.unregisterDrawableProviderObserver(this);
        }
        this.drawablesByProvider.clear();
        this.owner.invalidate();
    }

    @MainThread
    public final void setDrawableProviders(@NonNull final List<PdfDrawableProvider> providers) {
        ExecutorFactory.assertMainThread("Page drawables touched from non-main thread.");
        // Clearing first stops the old providers' drawables and observer callbacks from mixing
        // with the new set.
        clearDrawables();
        if (this.drawablesSubscription != null) {
            // Cancels the previous load, so results for the old provider list no longer arrive.
            this.drawablesSubscription.dispose();
        }
        ArrayList observables = new ArrayList();
        for (final PdfDrawableProvider pdfDrawableProvider : providers) {
            // fromCallable defers each provider's fetch and registration until concat reaches it;
            // map tags the result with its provider.
            observables.add(Observable.fromCallable(() -> loadDrawablesForPage(pdfDrawableProvider))
                    .map(drawables -> pairWithProvider(pdfDrawableProvider, drawables)));
        }
        // Providers are loaded one after another on a background thread.
        this.drawablesSubscription = Observable.concat(observables).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> addDrawables((Pair) pair), throwable -> { });
    }

    @Override
    public final void onDrawablesChanged(@NonNull PdfDrawableProvider pdfDrawableProvider) {
        // Each drawable gets the view as its callback and the current matrix before the list
        // replaces this provider's entry on the main thread.
        pdfDrawableProvider.getDrawablesForPageAsync(this.owner.getContext(), this.pageState.document, this.pageState.pageIndex).doOnNext(new Consumer<PdfDrawable>() {
            @Override
            public final void accept(@NonNull PdfDrawable pdfDrawable) throws Exception {
                pdfDrawable.setCallback(PageDrawablesSubview.this.owner);
                pdfDrawable.updatePDFToViewTransformation(PageDrawablesSubview.this.pdfToViewMatrix);
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new SuccessObserver<List<PdfDrawable>>() {
            @Override
            public final void onSuccess(List<PdfDrawable> list) {
                PageDrawablesSubview.this.drawablesByProvider.put(pdfDrawableProvider, list);
                PageDrawablesSubview.this.owner.invalidate();
            }
        });
    }

    @Override
    public final void onDrawablesChanged(@NonNull PdfDrawableProvider pdfDrawableProvider, @IntRange(from = 0) int pageIndex) {
        // Changes reported for other pages are ignored.
        if (pageIndex != this.pageState.pageIndex) {
            return;
        }
        onDrawablesChanged(pdfDrawableProvider);
    }

    private List<? extends PdfDrawable> loadDrawablesForPage(@NonNull PdfDrawableProvider pdfDrawableProvider) throws Exception {
        // Registering before fetching means changes reported after this point reach this subview.
        pdfDrawableProvider.registerDrawableProviderObserver(this);
        List<? extends PdfDrawable> drawablesForPage = pdfDrawableProvider.getDrawablesForPage(this.owner.getContext(), this.pageState.document, this.pageState.pageIndex);
        // A null result is stored as an empty list, so the map never holds null values.
        return drawablesForPage == null ? Collections.emptyList() : drawablesForPage;
    }

    private static Pair pairWithProvider(PdfDrawableProvider pdfDrawableProvider, List list) throws Exception {
        return new Pair(pdfDrawableProvider, list);
    }

    private void addDrawables(Pair<PdfDrawableProvider, List<? extends PdfDrawable>> pair) throws Exception {
        // The matrix and callback are set before the drawables are stored, so the next draw has
        // them ready.
        for (PdfDrawable pdfDrawable : pair.second) {
            pdfDrawable.updatePDFToViewTransformation(this.pdfToViewMatrix);
            pdfDrawable.setCallback(this.owner);
        }
        // The page is invalidated afterwards, so new drawables show right away.
        this.drawablesByProvider.put(pair.first, pair.second);
        this.owner.invalidate();
    }

    /**
     * Must run after the page transformation changes. It rereads the owner's transformation into
     * the shared matrix and pushes it to every stored drawable, while drawables added later pick
     * it up in addDrawables.
     */
    @MainThread
    public final void updateTransformation() {
        ExecutorFactory.assertMainThread("Page drawables touched from non-main thread.");
        this.owner.applyTransformation(this.pdfToViewMatrix);
        for (List<? extends PdfDrawable> list : this.drawablesByProvider.values()) {
            for (PdfDrawable pdfDrawable : list) {
                pdfDrawable.updatePDFToViewTransformation(this.pdfToViewMatrix);
            }
        }
    }
}
