/*
 * Places a note annotation where the user taps. A down event stores the raw screen point. A
 * following up event within touch slop maps the tap into page space, widens it to a square,
 * creates a note with the preferred icon and color, and adds it asynchronously. A drag beyond the
 * slop creates nothing. onAttach must run first, because it supplies pageLayout, document and
 * pageIndex.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class NoteCreationMode implements AnnotationToolProvider {
    @NonNull
    private Context context;
    private int pageIndex;
    @NonNull
    PdfDocument document;
    @NonNull
    final AnnotationHost annotationHost;
    @NonNull
    PageLayout pageLayout;
    /**
     * Raw screen position of the last down event. It is null before any down and again after a
     * note is placed, so an up event without a preceding down is ignored.
     */
    @Nullable
    private Point touchDownPoint;

    public NoteCreationMode(@NonNull AnnotationHost annotationHost) {
        this.annotationHost = annotationHost;
        this.context = this.annotationHost.getContext();
    }

    @Override
    public final void onAttach(@NonNull PageAttachEvent pageAttachEvent) {
        this.pageLayout = pageAttachEvent.getParentView();
        this.document = this.pageLayout.getState().document;
        this.pageIndex = this.pageLayout.getState().pageIndex;
        this.annotationHost.attachMode(this);
    }

    @Override
    @NonNull
    public final AnnotationCreationType getType() {
        return AnnotationCreationType.NOTE_ANNOTATIONS;
    }

    @Override
    public final boolean onDismiss() {
        this.annotationHost.detachMode(this);
        return false;
    }

    @Override
    public final boolean onDeactivate() {
        this.annotationHost.detachMode(this);
        return false;
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // Slop is measured in raw screen coordinates, the same space touchDownPoint was stored in.
        if (motionEvent.getActionMasked() == 1 && this.touchDownPoint != null && !UiUtils.isTouchSlopExceeded(this.context, this.touchDownPoint.x, this.touchDownPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
            RectF rectF = new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
            MatrixUtils.toPdfRectInPlace(rectF, this.pageLayout.getPdfToViewMatrix(null));
            // A negative inset grows the zero-size rect by 16 on each side. A tap at (100,200) in
            // page space becomes (84,184)-(116,216).
            rectF.inset(-16.0f, -16.0f);
            String noteAnnotationIcon = this.annotationHost.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE);
            NoteAnnotation noteAnnotation = new NoteAnnotation(this.pageIndex, rectF, "", noteAnnotationIcon);
            this.annotationHost.prepareAnnotation(noteAnnotation);
            noteAnnotation.setColor(this.annotationHost.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE));
            Completable addAnnotationToPageAsync = this.document.getAnnotationProvider().addAnnotationToPageAsync(noteAnnotation);
            Analytics.ensureInitialized();
            // The add runs on the computation scheduler, and NoteAddedObserver receives the result
            // on the main thread.
            addAnnotationToPageAsync.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoteAddedObserver(this, noteAnnotation));
            // Cleared so a stray second up event cannot place another note.
            this.touchDownPoint = null;
            return true;
        } else if (motionEvent.getActionMasked() == 0) {
            this.touchDownPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        } else {
            // Moves, cancels and up events beyond the slop are not consumed, and touchDownPoint is
            // left as is.
            return false;
        }
    }

    @Override
    public final boolean clearSelection() {
        return false;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @Override
    public final void updateScreenRects(@NonNull Matrix matrix) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
