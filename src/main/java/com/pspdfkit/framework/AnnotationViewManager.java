/*
 * Hands out annotation views from per-kind object pools and takes them back, so views are reused
 * instead of rebuilt. obtainView picks a pool by annotation type, falls back to a generic
 * renderable view, binds the annotation, and records tracked views in activeViews. recycleView
 * returns a view to its pool and drops it from that list. canCreateView sums the memory estimates
 * of the tracked views to decide whether more may be created. The two pool methods are marked for
 * the UI thread and share the plain ArrayList activeViews.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationViewManager {
    @NonNull
    private final ObjectPool<NoteAnnotationView> noteViewPool = new ObjectPool<>();
    @NonNull
    private final ObjectPool<NonMovableAnnotationView> markupViewPool = new ObjectPool<>();
    @NonNull
    private final ObjectPool<RenderableAnnotationView> fallbackViewPool = new ObjectPool<>();
    @NonNull
    private final ObjectPool<FreeTextAnnotationView> freeTextViewPool = new ObjectPool<>();
    @NonNull
    private final ObjectPool<OverlayView> shapeViewPool = new ObjectPool<>();
    @NonNull
    private final ObjectPool<RedactAnnotationView> redactViewPool = new ObjectPool<>();
    /**
     * Holds only views for which isTrackedView is true; canCreateView sums their estimates, so a
     * tracked view keeps counting against the cap until recycleView removes it.
     */
    @NonNull
    private List<AnnotationView> activeViews = new ArrayList();
    @NonNull
    final Context context;
    @NonNull
    final PdfConfiguration configuration;
    @NonNull
    final PdfFragment pdfFragment;

    /**
     * True for every type except NOTE, FILE and FREETEXT; canCreateView applies the memory cap
     * only to annotations that pass this test or have an appearance stream generator.
     */
    public static boolean isSupportedType(@NonNull AnnotationType type) {
        return type != AnnotationType.NOTE && type != AnnotationType.FILE && type != AnnotationType.FREETEXT;
    }

    /**
     * Only RenderableAnnotationView and OverlayView instances go into activeViews and so count
     * toward the memory cap.
     */
    private static boolean isTrackedView(@NonNull AnnotationView view) {
        return (view instanceof RenderableAnnotationView) || (view instanceof OverlayView);
    }

    public AnnotationViewManager(@NonNull Context context, @NonNull PdfFragment pdfFragment, @NonNull PdfConfiguration configuration) {
        this.context = context;
        this.pdfFragment = pdfFragment;
        this.configuration = configuration;
    }

    @NonNull
    @UiThread
    public final AnnotationView obtainView(@NonNull Annotation annotation) {
        AnnotationView view = null;
        // An annotation with an appearance stream generator skips the per-type pools and always
        // ends up with the fallback RenderableAnnotationView.
        if (annotation.getAppearanceStreamGenerator() == null) {
            switch (annotation.getType()) {
                case NOTE:
                case FILE:
                    // Each factory passed to acquire builds a new view from this manager's context
                    // and configuration; where a document is needed it is read from pdfFragment at
                    // creation time.
                    view = this.noteViewPool.acquire(new ObjectPool.Factory2() {
                        @Override
                        @NonNull
                        public final Object create() {
                            return new NoteAnnotationView(AnnotationViewManager.this.context, AnnotationViewManager.this.configuration);
                        }
                    });
                    break;
                case HIGHLIGHT:
                case STRIKEOUT:
                case UNDERLINE:
                case SQUIGGLY:
                    view = this.markupViewPool.acquire(new ObjectPool.Factory2() {
                        @Override
                        @NonNull
                        public final Object create() {
                            return new NonMovableAnnotationView(AnnotationViewManager.this.context, AnnotationViewManager.this.configuration, AnnotationViewManager.this.pdfFragment.getDocument());
                        }
                    });
                    break;
                case REDACT:
                    view = this.redactViewPool.acquire(new ObjectPool.Factory2() {
                        @Override
                        @NonNull
                        public final Object create() {
                            return new RedactAnnotationView(AnnotationViewManager.this.context, AnnotationViewManager.this.configuration, AnnotationViewManager.this.pdfFragment);
                        }
                    });
                    break;
                case FREETEXT:
                    view = this.freeTextViewPool.acquire(new ObjectPool.Factory2() {
                        @Override
                        @NonNull
                        public final Object create() {
                            return new FreeTextAnnotationView(AnnotationViewManager.this.context, AnnotationViewManager.this.pdfFragment.getDocument(), AnnotationViewManager.this.configuration);
                        }
                    });
                    break;
                case LINE:
                case POLYGON:
                case POLYLINE:
                case CIRCLE:
                case SQUARE:
                case INK:
                    view = this.shapeViewPool.acquire(new ObjectPool.Factory2() {
                        @Override
                        @NonNull
                        public final Object create() {
                            return new OverlayView(AnnotationViewManager.this.context, AnnotationViewManager.this.configuration);
                        }
                    });
                    break;
            }
        }
        // Types not listed in the switch, such as STAMP, leave view null and are served by the
        // fallback pool.
        if (view == null) {
            view = this.fallbackViewPool.acquire(new ObjectPool.Factory2() {
                @Override
                @NonNull
                public final Object create() {
                    return new RenderableAnnotationView(AnnotationViewManager.this.context, AnnotationViewManager.this.configuration, AnnotationViewManager.this.pdfFragment.getDocument());
                }
            });
        }
        view.setAnnotation(annotation);
        // Only tracked kinds are recorded here; recycleView removes them again.
        if (isTrackedView(view)) {
            this.activeViews.add(view);
        }
        return view;
    }

    public final boolean canCreateView(@NonNull Annotation annotation) {
        // Annotations without a generator whose type is NOTE, FILE or FREETEXT skip the memory
        // check and are always allowed.
        if (annotation.getAppearanceStreamGenerator() != null || isSupportedType(annotation.getType())) {
            int totalMemoryUsage = 0;
            // Worked case: three tracked views reporting 200,000,000 each total 600,000,000, which
            // reaches 536,870,912 (512 × 1024 × 1024), so the method returns false.
            for (AnnotationView view : this.activeViews) {
                totalMemoryUsage += view.getApproximateMemoryUsage();
            }
            Analytics.getConfig();
            // Tracked views may use up to 512 MB in total.
            if (totalMemoryUsage >= 536870912) {
                return false;
            }
        }
        return true;
    }

    @UiThread
    public final void recycleView(@NonNull AnnotationView view) {
        // The first matching instanceof wins, so this order decides the pool for a view that is an
        // instance of more than one of these classes.
        if (view instanceof NoteAnnotationView) {
            this.noteViewPool.release((NoteAnnotationView) view);
        } else if (view instanceof FreeTextAnnotationView) {
            this.freeTextViewPool.release((FreeTextAnnotationView) view);
        } else if (view instanceof NonMovableAnnotationView) {
            this.markupViewPool.release((NonMovableAnnotationView) view);
        } else if (view instanceof RenderableAnnotationView) {
            this.fallbackViewPool.release((RenderableAnnotationView) view);
        } else if (view instanceof OverlayView) {
            this.shapeViewPool.release((OverlayView) view);
        }
        // List.remove drops one occurrence found by equals; a view that was never recorded leaves
        // the list unchanged.
        if (isTrackedView(view)) {
            this.activeViews.remove(view);
        }
    }
}
