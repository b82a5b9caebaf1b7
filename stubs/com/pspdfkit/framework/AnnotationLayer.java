// Stand-in for the PDF SDK's AnnotationLayer, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.views.page.PageLayout;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

/** The layer of a page holding its annotations (and their views, when one is shown). */
public class AnnotationLayer extends FrameLayout {
    @NonNull private final PageLayout pageLayout;
    @NonNull private final AnnotationPageController controller;
    @NonNull private final List<Annotation> annotations = new ArrayList<>();
    @NonNull public final List<Annotation> pendingRemovals = new ArrayList<>();
    @NonNull public final List<Annotation> hiddenAnnotations = new ArrayList<>();

    public AnnotationLayer(@NonNull PageLayout pageLayout, @NonNull AnnotationPageController controller) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.controller = controller;
    }

    @NonNull
    public List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations);
    }

    public void setAnnotations(@NonNull List<Annotation> newAnnotations, boolean refresh) {
        annotations.clear();
        annotations.addAll(newAnnotations);
    }

    public void addAnnotations(@NonNull List<Annotation> newAnnotations, boolean refresh) {
        for (Annotation annotation : newAnnotations) {
            if (!annotations.contains(annotation)) {
                annotations.add(annotation);
            }
        }
    }

    public void removeAnnotations(@NonNull List<? extends Annotation> removed, boolean refresh) {
        annotations.removeAll(new ArrayList<>(removed));
    }

    /** Redraws the annotation; annotations are drawn by the page renderer, which is not there. */
    public void refreshAnnotation(@NonNull Annotation annotation, boolean refreshBoundingBox) {
    }

    /** The view showing the annotation; annotations are rendered into the page here, so none. */
    @Nullable
    public AnnotationView getAnnotationView(@NonNull Annotation annotation) {
        return null;
    }

    /** Applies the layer's annotations to its views. */
    @NonNull
    public Completable updateAsync() {
        return Completable.complete();
    }

    public void recycle() {
        annotations.clear();
        pendingRemovals.clear();
        hiddenAnnotations.clear();
        removeAllViews();
    }
}
