/*
 * Loads a page's link annotations, keeps them as drawables, draws them, and routes taps and long
 * presses on them to the listeners. The constructor starts loadLinkAnnotations. That method
 * fetches the page's annotations asynchronously, stores the full list in pageAnnotations, keeps
 * only visible, non-excluded LINK annotations, and swaps the resulting drawables into
 * annotationViews on the main thread. annotationViews is shared by the load callback, drawing,
 * transformation updates and the touch handler, so every access locks on that list.
 * AnnotationTouchHandler first hit-tests the drawables with padding and then falls back to
 * hitTester over all of the page's annotations.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.media.MediaUri;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationsSubview extends PageView.PageRenderState implements AnnotationProvider.OnAnnotationUpdatedListener {
    @NonNull
    private final ActionResolver actionResolver;
    @NonNull
    private final AnnotationClickListener clickListener;
    @NonNull
    private final PdfConfiguration configuration;
    /**
     * Set by each loadLinkAnnotations call; recycle disposes it so a pending load cannot refill
     * annotationViews afterwards.
     */
    private Disposable loadSubscription;
    @NonNull
    private final AnnotationLongClickListener longClickListener;
    /**
     * Every annotation of the page, not only links, for the hitTester fallback. It is null until a
     * load emits, and the touch fallback finds nothing while it is null.
     */
    @Nullable
    private List<Annotation> pageAnnotations;
    /**
     * Used as its own lock, because the load result arrives on the main thread while drawing and
     * touch code may read it.
     */
    @NonNull
    @VisibleForTesting
    final List<AnnotationDrawable> annotationViews = new ArrayList();
    /**
     * Built in a field initializer, which runs after the super constructor, so pageState and owner
     * are already set here.
     */
    @NonNull
    private final AnnotationHitTester hitTester = new AnnotationHitTester(this.pageState.document, this.owner.getResources().getDimensionPixelSize(com.pspdfkit.R.dimen.pspdf__min_clickable_annotation_touch_size));
    @NonNull
    public final GestureHandler touchHandler = new AnnotationTouchHandler();

    /**
     * In onSingleTapConfirmed, a false return leads to the hit drawable's isSelectable() being
     * called.
     */
    public interface AnnotationClickListener {
        boolean onAnnotationClick(@NonNull Annotation annotation, MotionEvent motionEvent, @NonNull PointF pointF);
    }

    /**
     * The return value becomes the result of AnnotationTouchHandler.onLongPressed.
     */
    public interface AnnotationLongClickListener {
        boolean onAnnotationLongClick(@NonNull Annotation annotation, MotionEvent motionEvent, @NonNull PointF pointF);
    }

    /**
     * Created and removed events are ignored; only updates trigger a reload.
     */
    @Override
    public final void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public final void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public final void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Only updates on this subview's page reload the links; any such update reloads the whole
        // page.
        if (this.pageIndex == annotation.getPageIndex()) {
            loadLinkAnnotations();
        }
    }

    public AnnotationsSubview(@NonNull PageView pageView, @NonNull PdfConfiguration pdfConfiguration, @NonNull PageLayout.PageLayoutState pageState, @NonNull ActionResolver actionResolver, @NonNull AnnotationClickListener annotationClickListener, @NonNull AnnotationLongClickListener annotationLongClickListener) {
        super(pageView, pageState);
        this.clickListener = annotationClickListener;
        this.longClickListener = annotationLongClickListener;
        this.configuration = pdfConfiguration;
        this.actionResolver = actionResolver;
        pageView.getContext();
        // The load starts immediately, so the field initializers, including hitTester, must
        // already have run.
        loadLinkAnnotations();
    }

    @Override
    public final void recycle() {
        Disposable disposable = this.loadSubscription;
        if (disposable != null) {
            disposable.dispose();
            this.loadSubscription = null;
        }
        // Emptying the list stops drawAnnotations from drawing anything until a new load
        // completes.
        synchronized (this.annotationViews) {
            this.annotationViews.clear();
        }
    }

    private void loadLinkAnnotations() {
        // Cleared first so the touch fallback finds nothing until the new list arrives, instead of
        // using annotations from the previous load.
        this.pageAnnotations = null;
        // doOnNext stores the unfiltered list before the link filter runs, so hitTester can see
        // every annotation of the page.
        this.loadSubscription = this.pageState.document.getInternalAnnotationProvider().getAnnotationsAsync(this.pageIndex).doOnNext(new Consumer<List<Annotation>>() {
            @Override
            public final void accept(List<Annotation> list) throws Exception {
                AnnotationsSubview.this.pageAnnotations = list;
            }
        }).flatMap(new Function<List<Annotation>, ObservableSource<Annotation>>() {
            @Override
            public final ObservableSource<Annotation> apply(List<Annotation> list) throws Exception {
                return Observable.fromIterable(list);
            }
        }).filter(new Predicate<Annotation>() {
            @Override
            public final boolean test(Annotation annotation) throws Exception {
                // An annotation passes only when its type is not excluded in the configuration, it
                // is visible, and it is a LINK.
                boolean notExcluded = !AnnotationsSubview.this.configuration.getExcludedAnnotationTypes().contains(annotation.getType());
                if (!notExcluded || !AnnotationUtils.isVisible(annotation) || annotation.getType() != AnnotationType.LINK) {
                    return false;
                }
                LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                // Video links are skipped when video playback is disabled.
                if (!AnnotationsSubview.this.configuration.isVideoPlaybackEnabled() && (linkAnnotation.getAction() instanceof UriAction)) {
                    UriAction uriAction = (UriAction) linkAnnotation.getAction();
                    // A URI action with a null URI is never parsed and is kept.
                    if (uriAction.getUri() != null && MediaUri.parse(uriAction.getUri()).isVideoUri()) {
                        return false;
                    }
                }
                return true;
            }
        }).map(new Function<Annotation, AnnotationDrawable>() {
            @Override
            public final AnnotationDrawable apply(Annotation annotation) throws Exception {
                // After the filter only LINK annotations reach this point, so every item becomes a
                // HighlightableLinkItem.
                if (annotation.getType() == AnnotationType.LINK) {
                    return new HighlightableLinkItem((LinkAnnotation) annotation, AnnotationsSubview.this.actionResolver);
                }
                return new AnnotationDrawable(annotation);
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AnnotationDrawable>>() {
            @Override
            public final void accept(@NonNull List<AnnotationDrawable> list) throws Exception {
                synchronized (AnnotationsSubview.this.annotationViews) {
                    AnnotationsSubview.this.annotationViews.clear();
                    AnnotationsSubview.this.annotationViews.addAll(list);
                }
                // The new drawables need the current PDF-to-view matrix before the invalidate
                // below draws them.
                AnnotationsSubview.this.updateTransformations();
                AnnotationsSubview.this.owner.invalidate();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(@NonNull Throwable throwable) throws Exception {
                // On failure annotationViews keeps its previous contents.
                Logger2.logException(-1, "PSPDFKit.AnnotationsSubview", throwable, "Exception while retrieving link annotations.", new Object[0]);
            }
        });
    }

    /**
     * Returns true only when at least one drawable was drawn, so an empty list draws nothing and
     * reports false.
     */
    public final boolean drawAnnotations(Canvas canvas) {
        synchronized (this.annotationViews) {
            if (this.annotationViews.size() > 0) {
                for (AnnotationDrawable annotationDrawable : this.annotationViews) {
                    annotationDrawable.draw(this.owner.getContext(), canvas);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Must run after the page transformation changes, or the drawables keep their old screen
     * positions. Each completed load also calls it.
     */
    public final void updateTransformations() {
        synchronized (this.annotationViews) {
            Matrix pdfToViewMatrix = this.owner.getPDFToPageViewTransformation();
            for (AnnotationDrawable annotationDrawable : this.annotationViews) {
                annotationDrawable.applyMatrix(pdfToViewMatrix);
            }
        }
    }

    /**
     * pressedView holds the drawable under the finger from show-press until tap-up or long-press
     * end.
     */
    final class AnnotationTouchHandler extends SimpleGestureHandler {
        private AnnotationDrawable pressedView;

        private AnnotationTouchHandler() {
        }

        /**
         * The first drawable in list order whose padded rectangle contains the touch wins.
         */
        @Nullable
        private AnnotationDrawable findAnnotationViewAt(MotionEvent motionEvent) {
            synchronized (AnnotationsSubview.this.annotationViews) {
                for (AnnotationDrawable annotationDrawable : AnnotationsSubview.this.annotationViews) {
                    RectF screenRect = annotationDrawable.getPageRect().getScreenRect();
                    int touchPadding = UiUtils.dpToPx(AnnotationsSubview.this.owner.getContext(), 10);
                    // Enlarge the touch area by 10dp on every side.
                    Rect rect = new Rect();
                    // roundOut widens to whole pixels before padding: (10.2, 20.7, 50.1, 60.0)
                    // becomes (10, 20, 51, 60), and a 20 px padding gives (-10, 0, 71, 80).
                    screenRect.roundOut(rect);
                    rect.left -= touchPadding;
                    rect.right += touchPadding;
                    rect.top -= touchPadding;
                    rect.bottom += touchPadding;
                    // The touch coordinates are truncated to int for the integer rectangle test.
                    if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        return annotationDrawable;
                    }
                }
                return null;
            }
        }

        @Nullable
        private Annotation findAnnotationAt(MotionEvent motionEvent) {
            // Covers every annotation of the page, not only links, using the current page
            // transformation.
            if (AnnotationsSubview.this.pageAnnotations != null) {
                AnnotationsSubview.this.hitTester.setAnnotations(AnnotationsSubview.this.pageAnnotations);
                return AnnotationsSubview.this.hitTester.getAnnotationAt(motionEvent, AnnotationsSubview.this.owner.getPDFToPageViewTransformation(), true);
            }
            return null;
        }

        @Override
        public final boolean onLongPressCheck() {
            // A long press is only considered when onShowPressStart found a drawable.
            return this.pressedView != null;
        }

        @Override
        public final boolean onSingleTapCheck(MotionEvent motionEvent) {
            // Uses only hitTester over pageAnnotations, so it answers false while a load is
            // pending.
            return findAnnotationAt(motionEvent) != null;
        }

        @Override
        public final void onShowPressStart(MotionEvent motionEvent) {
            boolean delayInvalidate;
            AnnotationDrawable annotationDrawable = this.pressedView;
            if (annotationDrawable != null) {
                annotationDrawable.isMovable();
            }
            // Replaces any earlier pressed drawable; it is null when the touch misses every padded
            // link rectangle.
            this.pressedView = findAnnotationViewAt(motionEvent);
            if (this.pressedView != null) {
                this.pressedView.isResizable();
                // The page rectangle is refreshed with the current matrix before its screen size
                // is measured below.
                this.pressedView.getPageRect().updatePageRect(AnnotationsSubview.this.owner.getPDFToPageViewTransformation());
                // Large annotations are redrawn with a short delay.
                if (this.pressedView.getPageRect().getScreenRect().height() <= UiUtils.dpToPx(AnnotationsSubview.this.owner.getContext(), 64) || this.pressedView.getPageRect().getScreenRect().width() <= UiUtils.dpToPx(AnnotationsSubview.this.owner.getContext(), 128)) {
                    delayInvalidate = false;
                } else {
                    delayInvalidate = true;
                }
                // Delayed by 100 ms only when the drawable is both taller than 64dp and wider than
                // 128dp; for example, a 100dp by 100dp link redraws at once because its width is
                // not over 128dp.
                AnnotationsSubview.this.owner.postInvalidateDelayed(delayInvalidate ? 100L : 0L);
            }
        }

        @Override
        public final void onLongPressEnd(MotionEvent motionEvent) {
            AnnotationDrawable annotationDrawable = this.pressedView;
            if (annotationDrawable != null) {
                annotationDrawable.isMovable();
                // Clearing pressedView before invalidating lets the next draw show the drawable as
                // not pressed.
                this.pressedView = null;
                AnnotationsSubview.this.owner.postInvalidate();
            }
        }

        @Override
        public final void onSingleTapUpNotify(MotionEvent motionEvent) {
            if (this.pressedView != null) {
                this.pressedView.isRotatable();
                this.pressedView = null;
                AnnotationsSubview.this.owner.postInvalidate();
            }
        }

        /**
         * A drawable hit is preferred, then the hitTester fallback is used. It always returns
         * false, whatever the listener answered.
         */
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            Annotation annotation;
            AnnotationDrawable annotationView = findAnnotationViewAt(motionEvent);
            if (annotationView != null) {
                annotation = annotationView.getAnnotation();
            } else {
                annotation = findAnnotationAt(motionEvent);
            }
            if (annotation != null) {
                PointF viewPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                // pdfPoint starts as a copy of the touch point and is transformed in place with
                // the page's PDF-to-view matrix, while viewPoint stays in view coordinates.
                PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                MatrixUtils.mapPoint(pdfPoint, AnnotationsSubview.this.owner.getPDFToPageViewTransformation());
                boolean notExcluded = !AnnotationsSubview.this.configuration.getExcludedAnnotationTypes().contains(annotation.getType());
                // Because of the && short-circuit, the click listener is called only for a visible
                // annotation whose type is not excluded.
                if ((!notExcluded || !AnnotationUtils.isVisible(annotation) || !AnnotationsSubview.this.clickListener.onAnnotationClick(annotation, motionEvent, pdfPoint)) && annotationView != null) {
                    annotationView.isSelectable();
                }
            }
            return false;
        }

        /**
         * Uses the same lookup order as onSingleTapConfirmed, but returns the long-click
         * listener's answer for a visible, non-excluded annotation and false otherwise.
         */
        @Override
        public final boolean onLongPressed(MotionEvent motionEvent) {
            Annotation annotation;
            AnnotationDrawable annotationView = findAnnotationViewAt(motionEvent);
            if (annotationView != null) {
                annotation = annotationView.getAnnotation();
            } else {
                annotation = findAnnotationAt(motionEvent);
            }
            if (annotation != null) {
                PointF viewPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                MatrixUtils.mapPoint(pdfPoint, AnnotationsSubview.this.owner.getPDFToPageViewTransformation());
                boolean notExcluded = !AnnotationsSubview.this.configuration.getExcludedAnnotationTypes().contains(annotation.getType());
                if (notExcluded && AnnotationUtils.isVisible(annotation)) {
                    return AnnotationsSubview.this.longClickListener.onAnnotationLongClick(annotation, motionEvent, pdfPoint);
                }
                return false;
            }
            return false;
        }
    }
}
