/*
 * Adapts an AnnotationClipboardController to the ClipboardPasteHandler interface for one
 * PdfFragment. Each cut, copy and paste call is passed to the controller, and its result is moved
 * onto the Android main thread. A short toast appears only when the operation succeeds, and a
 * pasted annotation also becomes the fragment's selected annotation. setDocument writes straight
 * into the controller's document field, so the controller works on whichever document was set
 * last.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PointF;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class AnnotationClipboard2 implements ClipboardPasteHandler {

    @NonNull private final AnnotationClipboardController controller;
    @NonNull final PdfFragment pdfFragment;
    @NonNull final Context context;

    public AnnotationClipboard2(@NonNull Context context, @NonNull AnnotationPreferencesManager annotationPreferencesManager,
                                @NonNull PdfFragment pdfFragment,
                                @NonNull AnnotationChangeTracker annotationChangeTracker) {
        // Keeping the application context means the toast callbacks, which run later on the main
        // thread, hold no reference to the caller's own context.
        this.context = context.getApplicationContext();
        this.pdfFragment = pdfFragment;
        // The controller receives the preferences manager, the fragment's configuration and the
        // change tracker, and it holds all clipboard state; this class only adds threading, toasts
        // and selection.
        this.controller = new AnnotationClipboardController(annotationPreferencesManager, pdfFragment.getConfiguration(),
                annotationChangeTracker);
    }

    /**
     * Sets the document the clipboard controller works on.
     */
    public void setDocument(final @NonNull InternalDocument document) {
        controller.document = document;
    }

    @NonNull @Override public Completable removeAnnotation(@NonNull final Annotation annotation) {
        // observeOn comes before doOnComplete so the toast, a UI call, runs on the main thread.
        // The toast shows only on completion; an error or a dispose shows nothing.
        return controller.removeAnnotation(annotation)
                       .observeOn(AndroidSchedulers.mainThread())
                       .doOnComplete(new Action() {
                           @Override public void run() {
                               Toast.makeText(context, R.string.pspdf__annotation_cut, Toast.LENGTH_SHORT).show();
                           }
                       });
    }

    @NonNull @Override public Completable addAnnotation(@NonNull final Annotation annotation) {
        // Same ordering as removeAnnotation: switch to the main thread first, then show the copied
        // toast only on success.
        return controller.addAnnotation(annotation).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override public void run() {
                Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override public boolean hasPendingAnnotations() {
        return controller.hasPendingAnnotations();
    }

    @NonNull @Override public Maybe<Annotation> getAnnotation(final int pageIndex) {
        // If the controller's Maybe completes empty, nothing is selected and no toast is shown. On
        // success, the pasted annotation is selected in the fragment on the main thread.
        return controller.getAnnotation(pageIndex)
                       .observeOn(AndroidSchedulers.mainThread())
                       .doOnSuccess(new Consumer<Annotation>() {
                           @Override public void accept(@NonNull Annotation annotation) throws Exception {
                               pdfFragment.setSelectedAnnotation(annotation);
                               Toast.makeText(context, R.string.pspdf__annotation_pasted, Toast.LENGTH_SHORT).show();
                           }
                       });
    }

    @NonNull @Override public Maybe<Annotation> getAnnotationAt(final int pageIndex, @NonNull PointF pdfPosition) {
        // Applies the same main-thread selection and toast as getAnnotation to the controller's
        // position-taking variant.
        return controller.getAnnotationAt(pageIndex, pdfPosition)
                       .observeOn(AndroidSchedulers.mainThread())
                       .doOnSuccess(new Consumer<Annotation>() {
                           @Override public void accept(@NonNull Annotation annotation) throws Exception {
                               pdfFragment.setSelectedAnnotation(annotation);
                               Toast.makeText(context, R.string.pspdf__annotation_pasted, Toast.LENGTH_SHORT).show();
                           }
                       });
    }
}
