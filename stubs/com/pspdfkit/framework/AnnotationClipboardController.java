// Stand-in for the PDF SDK's AnnotationClipboardController, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/** Copies, cuts and pastes one annotation of a document. */
public final class AnnotationClipboardController {
    /** The document pasted into and cut from; set before use. */
    @Nullable public PdfDocument document;
    @NonNull private final AnnotationPreferencesManager preferences;
    @NonNull private final PdfConfiguration configuration;
    @NonNull private final AnnotationChangeTracker changeTracker;
    @Nullable private Annotation clip;

    public AnnotationClipboardController(@NonNull AnnotationPreferencesManager preferences, @NonNull PdfConfiguration configuration,
                                         @NonNull AnnotationChangeTracker changeTracker) {
        this.preferences = preferences;
        this.configuration = configuration;
        this.changeTracker = changeTracker;
    }

    /** Copies the annotation. */
    @NonNull
    public Completable addAnnotation(@NonNull final Annotation annotation) {
        return Completable.fromAction(() -> clip = annotation.getInternal().getCopy());
    }

    /** Cuts the annotation: copies it and removes it from the document. */
    @NonNull
    public Completable removeAnnotation(@NonNull final Annotation annotation) {
        return Completable.fromAction(() -> {
            clip = annotation.getInternal().getCopy();
            if (document != null) {
                document.getAnnotationProvider().removeAnnotationFromPage(annotation);
                changeTracker.record(AnnotationEvents.forRemoval(annotation));
            }
        });
    }

    public boolean hasPendingAnnotations() {
        return clip != null;
    }

    /** Pastes a copy onto the page where the copied one was. */
    @NonNull
    public Maybe<Annotation> getAnnotation(final int pageIndex) {
        return Maybe.fromCallable(() -> paste(pageIndex, null));
    }

    /** Pastes a copy onto the page, centred on the PDF point. */
    @NonNull
    public Maybe<Annotation> getAnnotationAt(final int pageIndex, @NonNull final PointF pdfPosition) {
        return Maybe.fromCallable(() -> paste(pageIndex, pdfPosition));
    }

    @Nullable
    private Annotation paste(int pageIndex, @Nullable PointF center) {
        if (clip == null || document == null) {
            return null;
        }
        Annotation copy = clip.getInternal().getCopy();
        copy.setPageIndex(pageIndex);
        if (center != null) {
            RectF box = copy.getBoundingBox();
            box.offset(center.x - box.centerX(), center.y - box.centerY());
            copy.setBoundingBox(box);
        }
        String creator = preferences.getAnnotationCreator();
        if (creator != null) {
            copy.setCreator(creator);
        }
        document.getAnnotationProvider().addAnnotationToPage(copy);
        changeTracker.record(AnnotationEvents.added(copy));
        return copy;
    }
}
