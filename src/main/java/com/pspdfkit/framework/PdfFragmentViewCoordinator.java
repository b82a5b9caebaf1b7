/*
 * Holds the fragment's views in `CoordinatorViews` and sequences work on them. `runWhenReady`
 * either calls a `ViewAction` at once on the main thread or queues it on `layoutSubject`,
 * delivering it on the main thread after that subject has emitted. Subscription work runs on one
 * single-thread scheduler. The progress, loading-indicator and visibility setters go through that
 * path, while the page-editor, form-editor, current-page and document-view getters return null or
 * -1 when no views are set. `setOverlayDrawable` shows an image over the document and removes it
 * once the visible pages report they are rendered.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.ViewCompat;
import androidx.transition.TransitionManager;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.concurrent.Executors;

/**
 * Class responsible for coordinating views created by the fragment.
 */
public final class PdfFragmentViewCoordinator {

    /**
     * Set of views which can be available.
     */
    @VisibleForTesting
    public static final class CoordinatorViews {
        @NonNull
        public final DocumentView documentView;
        @NonNull
        final View secondaryView;
        @NonNull
        public PdfPasswordView passwordView;
        /**
         * Both progress views may be null, and every action that touches them checks for null
         * first.
         */
        @Nullable
        public final ProgressBar progressBar;
        @Nullable
        public final ProgressBar loadingIndicator;
        @NonNull
        public final FrameLayout rootLayout;
        @NonNull
        final ImageView overlayImage;

        /**
         * The parameter order differs from the field order: `loadingIndicator` comes before
         * `progressBar`, so callers must pass them in that order.
         */
        public CoordinatorViews(@NonNull FrameLayout rootLayout, @NonNull DocumentView documentView, @NonNull View secondaryView, @NonNull PdfPasswordView passwordView, @Nullable ProgressBar loadingIndicator, @Nullable ProgressBar progressBar, @NonNull ImageView overlayImage) {
            this.documentView = documentView;
            this.secondaryView = secondaryView;
            this.passwordView = passwordView;
            this.loadingIndicator = loadingIndicator;
            this.progressBar = progressBar;
            this.rootLayout = rootLayout;
            this.overlayImage = overlayImage;
        }
    }

    /**
     * Action to be performed on the views if available.
     */
    public interface ViewAction {

        /**
         * Action to perform.
         */
        void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView);
    }

    /**
     * Error handler. Parameter is the exception that was thrown. If there's no error handler, the exception is rethrown.
     */
    @Nullable
    private Consumer<Throwable> errorHandler = null;

    /**
     * Current background color.
     */
    @ColorInt
    public int backgroundColor = Color.WHITE;

    /**
     * Current overlay drawable.
     */
    @Nullable
    public Drawable overlayDrawable;

    /**
     * Scheduler for all the sequential operations.
     */
    private Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public final PdfFragment fragment;

    @NonNull
    public ScrollConfiguration scrollConfig;

    @NonNull
    public AnnotationChangeTracker changeTracker;

    /**
     * `layoutSubject` is the gate that queued actions and `getDocumentViewAsync` wait on.
     */
    public ReplaySubject<Integer> layoutSubject;

    @Nullable
    @VisibleForTesting
    public CoordinatorViews views;

    public PdfFragmentViewCoordinator(@NonNull PdfFragment fragment, @NonNull AnnotationChangeTracker changeTracker, @NonNull ScrollConfiguration scrollConfig) {
        this.fragment = fragment;
        // `create(1)` only sets an initial capacity hint; the subject replays every value it has
        // received. Once it has emitted anything, `firstElement()` and `firstOrError()` succeed
        // immediately for new subscribers.
        this.layoutSubject = ReplaySubject.create(1);
        this.changeTracker = changeTracker;
        this.scrollConfig = scrollConfig;
    }

    @IntRange(from = -1L)
    public final int getCurrentPage() {
        // -1 means no views are set, so no page can be reported.
        if (views == null) {
            return -1;
        }
        return this.views.documentView.getPage();
    }

    @Nullable
    public final AnnotationPreferenceManager getAnnotationPreferences() {
        if (views == null) {
            return null;
        }
        return this.views.documentView.getAnnotationPreferences();
    }

    @Nullable
    public final DocumentView getDocumentView() {
        if (views == null) {
            return null;
        }
        return views.documentView;
    }

    /**
     * Returns the DocumentView asynchronously.
     *
     * @return If the views exist, the DocumentView is returned immediately. Otherwise, the DocumentView is returned once the layout subject emits.
     */
    public final Single<DocumentView> getDocumentViewAsync() {
        if (views != null) {
            return Single.just(views.documentView);
        }
        // Waits for the first value on `layoutSubject`, and errors if the subject completes
        // without one. The map runs on the main thread and reads `views` at that moment.
        return layoutSubject.firstOrError().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).map(new Function<Integer, DocumentView>() {
            @Override
            public final DocumentView apply(@NonNull Integer ignore) throws Exception {
                return views.documentView;
            }
        });
    }

    /**
     * Animates the loading indicator out and the progress bar in.
     */
    public final void animateProgressOut() {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
                // The views are checked again because they may have changed between queuing and
                // running. Both bars must exist for either animation to run.
                if (views != null && views.progressBar != null && views.loadingIndicator != null) {
                    // The indicator shrinks to nothing in both axes, while the progress bar grows
                    // to full width with an overshoot.
                    ViewCompat.animate(views.loadingIndicator).scaleX(0.0f).scaleY(0.0f).setInterpolator(new AccelerateDecelerateInterpolator());
                    ViewCompat.animate(views.progressBar).scaleX(1.0f).setInterpolator(new OvershootInterpolator());
                }
            }
        }, false);
    }

    public final void hideProgress() {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
                if (views != null && views.progressBar != null) {
                    // The delayed transition on the parent animates the layout change caused by
                    // `GONE`.
                    TransitionManager.beginDelayedTransition((ViewGroup) views.progressBar.getParent());
                    views.progressBar.setVisibility(View.GONE);
                }
            }
        }, false);
    }

    /**
     * Runs the given view action when views are ready. If views are already ready and view action needs to happen on the foreground, it's run immediately,
     * otherwise it's run asynchronously when the views are ready.
     *
     * If the behaviour is non-blocking (async), views might not exist when the method returns.
     */
    public final void runWhenReady(@NonNull final ViewAction viewAction, boolean alwaysBlock) {
        // The handler is captured now, so changing `errorHandler` later does not affect an action
        // that is already queued.
        Consumer errHandler = errorHandler;
        // The action is queued if there are no views yet, if the caller forces it, or if earlier
        // actions are still waiting, so it does not jump ahead of them. It is also queued when the
        // call is off the main thread, because views are only touched from the main thread.
        if (views == null || alwaysBlock || layoutSubject.hasObservers() || !ExecutorFactory.isMainThread()) {

            // Takes a single value, subscribes on the sequential scheduler, and delivers on the
            // main thread.
            layoutSubject.firstElement().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableMaybeObserver<Integer>() {
                @Override
                public final void onSuccess(@NonNull Integer ignored) {
                    // If the views are gone by the time the value arrives, the action is dropped
                    // without running.
                    if (views != null) {
                        try {
                            viewAction.run(views.rootLayout, views.passwordView, views.secondaryView, views.documentView);
                        } catch (Throwable e) {
                            if (errHandler != null) {
                                try {
                                    errHandler.accept(e);
                                } catch (Throwable handlerError) {
                                    // Fatal errors thrown by the handler are rethrown; all others
                                    // are logged.
                                    Exceptions.throwIfFatal(handlerError);
                                    Logger2.log(7, "PSPDFKit.PdfFragmentViewCoordinator", handlerError, "Custom error handler illegally threw unhandled exception.", new Object[0]);
                                }
                            } else {
                                // With no handler set, the action's exception is rethrown out of
                                // `onSuccess`.
                                throw e;
                            }
                        }

                    }
                }

                @Override
                public final void onError(@NonNull Throwable e) {
                    // If the subject errors, the failure is logged and the action never runs.
                    Logger2.logError(1, "PSPDFKit.PdfFragmentViewCoordinator", e, e.getMessage(), new Object[0]);
                }

                @Override
                public final void onComplete() {
                }
            });
        } else {
            // On this immediate path, exceptions from the action go straight to the caller and
            // bypass `errorHandler`.
            viewAction.run(views.rootLayout, views.passwordView, views.secondaryView, views.documentView);
        }
    }

    @Nullable
    public final AnnotationPolicy getPageEditor(@IntRange(from = 0L) int page) {
        // Null when the page is negative, no views are set, or no document is loaded.
        PageLayout pageLayout = getPageLayout(page);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getPageEditor();
    }

    @Nullable
    public final FormEditor getFormEditor(@IntRange(from = 0L) int index) {
        PageLayout pageLayout = getPageLayout(index);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getFormEditor();
    }

    @Nullable
    private PageLayout getPageLayout(@IntRange(from = 0L) int page) {
        if (page < 0) {
            return null;
        } else if (views == null) {
            return null;
        } else if (views.documentView.getDocument() == null) {
            return null;
        } else {
            return views.documentView.getPageLayout(page);
        }
    }

    /**
     * Sets progress visibility.
     */
    public final void setProgressVisibility(final int visibility) {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
                if (views != null) {
                    if (views.loadingIndicator != null) {
                        // The value is passed through unchanged, so it must be a View visibility
                        // constant.
                        views.loadingIndicator.setVisibility(visibility);
                    }
                }
            }
        }, false);
    }

    /**
     * Sets progress (value from 0.0 to 1.0).
     */
    public final void setProgress(final double progress) {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
                if (views != null) {
                    if (views.progressBar != null) {
                        // A max of 1000 turns the fraction into whole steps; the cast truncates,
                        // so 0.4257 becomes 425.
                        views.progressBar.setMax(1000);
                        views.progressBar.setProgress((int)(progress * 1000.0D));
                    }
                }
            }
        }, false);
    }

    /**
     * Sets overlay drawable.
     */
    public final void setOverlayDrawable(@Nullable final Drawable overlayDrawable) {
        // Without views, only the field is updated and no view changes.
        if (this.views != null) {
            this.overlayDrawable = overlayDrawable;
            this.views.overlayImage.setVisibility(overlayDrawable != null ? View.VISIBLE : View.GONE);
            this.views.overlayImage.setImageDrawable(overlayDrawable);
            // A non-null overlay stays until the visible pages are rendered, then clears itself
            // through a recursive call with null. That null call hides the image and registers no
            // new listener.
            if (overlayDrawable != null) {
                this.views.documentView.setOnVisiblePagesRenderedListener(new DocumentView.OnVisiblePagesRenderedListener() {
                    @Override
                    public final void onVisiblePagesRendered() {
                        // Clearing is posted to the next animation frame rather than done inside
                        // the render callback.
                        views.documentView.postOnAnimation(new Runnable() {
                            @Override
                            public final void run() {
                                setOverlayDrawable(null);
                            }
                        });
                        // The listener is detached after its first call, so the overlay is cleared
                        // only once.
                        views.documentView.setOnVisiblePagesRenderedListener(null);
                    }
                });
            }
        } else {
            this.overlayDrawable = overlayDrawable;
        }

    }
}
