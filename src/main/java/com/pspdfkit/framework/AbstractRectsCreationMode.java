/*
 * Turns a drag over page text into a rect-based markup annotation. A down event records the start
 * point. Each move rebuilds the selection: the drag rect is sorted, mapped into page space, and
 * used to query the document's text rects, which are mapped back to screen rects and sorted. An up
 * event either starts a new annotation, adopts a matching one already on the page, or merges the
 * rects into the current one, and the merge is recorded for undo. draw() paints the shared drag
 * and selection state. onAttach must run before touches, because it supplies pageLayout, document
 * and pageIndex.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.PageRect;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRectsCreationMode implements AnnotationToolProvider, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {
    /**
     * One Paint shared by all instances and configured once in the static block below.
     */
    @NonNull
    private static final Paint SELECTION_PAINT;
    /**
     * Created together with currentAnnotation; it brackets each merge between startRecording and
     * stopRecording so the change can be undone.
     */
    private AnnotationRecorder currentRecorder;
    /**
     * Corner radius in pixels for the drawn selection; onAttach sets it to 1dp.
     */
    private int cornerRadius;
    /**
     * Annotation that receives the rects. It survives between gestures only while
     * canReuseAnnotation returns true.
     */
    private BaseRectsAnnotation currentAnnotation;
    @NonNull
    final AnnotationHost annotationHost;
    @IntRange(from = 0)
    protected int pageIndex;
    PageLayout pageLayout;
    private InternalDocument document;
    /**
     * Text rects under the current drag, each holding page and screen coordinates, kept in
     * PageRect order.
     */
    private List<PageRect> selectedRects = new ArrayList<>();
    /**
     * Normalized copy of touch with left <= right and top <= bottom. A drag from (300,400) back to
     * (100,200) is drawn as (100,200)-(300,400).
     */
    @NonNull
    private final RectF sortedTouchRect = new RectF();
    /**
     * Raw drag: left/top hold the down point and right/bottom the latest point, so it may be
     * inverted.
     */
    @NonNull
    private final RectF touch = new RectF();

    static {
        // MULTIPLY blending darkens the page content under the selection instead of covering it
        // with an opaque fill.
        Paint paint = new Paint();
        SELECTION_PAINT = paint;
        paint.setColor(Color.argb(253, 152, 175, 199));
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    @NonNull
    protected abstract BaseRectsAnnotation createAnnotation();

    public AbstractRectsCreationMode(@NonNull AnnotationHost annotationHost) {
        this.annotationHost = annotationHost;
    }

    /**
     * Clears the drag and the drawn selection, turns off the layout's selection flag, and
     * schedules a redraw on the next animation frame; currentAnnotation is not touched.
     */
    private void resetSelection() {
        this.sortedTouchRect.setEmpty();
        this.touch.setEmpty();
        this.selectedRects.clear();
        this.pageLayout.setSelectionActive(false);
        ViewCompat.postInvalidateOnAnimation(this.pageLayout);
    }

    /**
     * Ends editing of the current annotation; leaves the selection untouched.
     */
    private void cleanUp() {
        BaseRectsAnnotation baseRectsAnnotation = this.currentAnnotation;
        if (baseRectsAnnotation != null) {
            // removeAnnotationWithRefresh is only called for annotations already on a page; a newly
            // created one may not be attached yet.
            if (baseRectsAnnotation.isAttached()) {
                this.pageLayout.getAnnotationRenderingCoordinator().removeAnnotationWithRefresh(this.currentAnnotation);
            }
            this.currentAnnotation = null;
        }
    }

    /**
     * Behaves the same as onDeactivate: it ends editing, unregisters the settings listener added
     * in onAttach, and detaches from the host.
     */
    @Override
    public final boolean onDismiss() {
        cleanUp();
        this.annotationHost.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this);
        this.annotationHost.detachMode(this);
        return false;
    }

    @Override
    public final boolean onDeactivate() {
        cleanUp();
        this.annotationHost.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this);
        this.annotationHost.detachMode(this);
        return false;
    }

    /**
     * Applies an alpha change to the annotation being edited and refreshes the editor. Color is
     * not applied here; a color change makes the next up event start a different annotation
     * instead.
     */
    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController annotationCreationController) {
        BaseRectsAnnotation baseRectsAnnotation = this.currentAnnotation;
        if (baseRectsAnnotation != null) {
            baseRectsAnnotation.setAlpha(annotationCreationController.getAlpha());
            this.pageLayout.getPageEditor().refresh();
        }
    }

    /**
     * Keeps only the page-space rect of each entry, in list order; an empty list gives an empty
     * list.
     */
    @NonNull
    private static ArrayList<RectF> toPageRects(@NonNull List<PageRect> list) {
        ArrayList<RectF> arrayList = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(list.get(i).getPageRect());
        }
        return arrayList;
    }

    /**
     * Ends editing of the current annotation only; the drawn selection stays until resetSelection.
     */
    @Override
    public final boolean clearSelection() {
        cleanUp();
        return false;
    }

    @Override
    public final void onAttach(@NonNull PageAttachEvent pageAttachEvent) {
        this.pageLayout = pageAttachEvent.getParentView();
        PageLayout.PageLayoutState state = this.pageLayout.getState();
        this.document = state.document;
        this.pageIndex = state.pageIndex;
        // Converts 1dp into pixels for this layout's display density.
        this.cornerRadius = UiUtils.dpToPx(this.pageLayout.getContext(), 1);
        this.annotationHost.attachMode(this);
        this.annotationHost.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // The values 0, 1, 2 and 3 are MotionEvent's ACTION_DOWN, ACTION_UP, ACTION_MOVE and
        // ACTION_CANCEL.
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        // Other actions, such as extra pointers, are not consumed.
                        return false;
                    }
                    // Cancel drops the selection without committing it.
                    resetSelection();
                    if (!canReuseAnnotation()) {
                        cleanUp();
                    }
                    return true;
                }
                // Move updates only the end corner; the start point from the down event stays
                // fixed.
                this.touch.bottom = motionEvent.getY();
                this.touch.right = motionEvent.getX();
                this.sortedTouchRect.set(this.touch);
                this.sortedTouchRect.sort();
                // Maps the normalized screen rect into page space with the page's PDF-to-view
                // matrix, so the text query runs in document coordinates.
                Matrix matrix = this.pageLayout.getPdfToViewMatrix(null);
                RectF rectF = new RectF();
                MatrixUtils.toPdfRect(this.sortedTouchRect, rectF, matrix);
                // isIncludingSpaces lets subclasses decide whether spaces count as selectable
                // text.
                List<RectF> textRects = this.document.getTextRects(this.pageIndex, new RectF(rectF), true, isIncludingSpaces());
                // The selection is rebuilt from scratch on each move, not accumulated.
                this.selectedRects.clear();
                if (textRects.size() > 0) {
                    int size = textRects.size();
                    for (int i = 0; i < size; i++) {
                        PageRect pageRect = new PageRect(textRects.get(i));
                        // Each text rect is projected back to the screen and sorted, so draw()
                        // gets a rect with positive width and height.
                        pageRect.updateScreenRect(matrix);
                        pageRect.getScreenRect().sort();
                        this.selectedRects.add(pageRect);
                    }
                    if (!this.selectedRects.isEmpty()) {
                        // Sorts by PageRect's natural ordering.
                        Collections.sort(this.selectedRects);
                        "Got ".concat(String.valueOf(textRects.size())).concat(" selected rects, see: ").concat(String.valueOf(textRects.toString()));
                    }
                }
                // Redraws so draw() shows the updated drag and text rects.
                this.pageLayout.redraw();
                return true;
            }
        } else {
            // Down collapses the drag to a single point, so the start and end corners match until
            // the first move.
            this.touch.left = motionEvent.getX();
            this.touch.top = motionEvent.getY();
            this.touch.bottom = motionEvent.getY();
            this.touch.right = motionEvent.getX();
            return true;
        }
        addRects:
        if (this.selectedRects.size() != 0) {
            // On up, a non-empty selection is committed; an empty selection skips straight to the
            // reset below.
            ArrayList<RectF> rects = toPageRects(this.selectedRects);
            BaseRectsAnnotation baseRectsAnnotation = this.currentAnnotation;
            // A different target is needed when there is none, when it is detached, or when its
            // color or type no longer matches the active tool. After a color change, the next
            // stroke therefore starts a separate annotation instead of recoloring the old one.
            if (baseRectsAnnotation == null || !baseRectsAnnotation.isAttached() || this.currentAnnotation.getColor() != this.annotationHost.getColor() || this.currentAnnotation.getType() != getAnnotationTool().toAnnotationType()) {
                // Drops the old target before a new one is picked.
                cleanUp();
                BaseRectsAnnotation findMatchingAnnotation = MarkupAnnotationUtils.findMatchingAnnotation(this.document, this.pageIndex, getAnnotationTool().toAnnotationType(), this.annotationHost.getColor(), rects);
                // An existing annotation is adopted only when one matches and the subclass allows
                // reuse.
                if (findMatchingAnnotation == null || !canReuseAnnotation()) {
                    BaseRectsAnnotation createAnnotation = createAnnotation();
                    this.annotationHost.prepareAnnotation(createAnnotation);
                    createAnnotation.setColor(this.annotationHost.getColor());
                    createAnnotation.setAlpha(this.annotationHost.getAlpha());
                    createAnnotation.setRects(rects);
                    // The annotation is added asynchronously, and RectsAnnotationAddedAction runs
                    // on the main thread once the add completes.
                    this.document.getInternalAnnotationProvider().addAnnotationToPageAsync(createAnnotation).observeOn(AndroidSchedulers.mainThread()).subscribe(new RectsAnnotationAddedAction(this, createAnnotation));
                    this.currentAnnotation = createAnnotation;
                    this.currentRecorder = AnnotationRecorder.create(this.currentAnnotation, this.annotationHost.getUndoRecorder());
                    // A newly created annotation already carries the selected rects.
                    break addRects;
                } else {
                    // Adopts the matching annotation and registers it for rendering. selectedRects
                    // can be cleared because rects already holds a copy for the merge below.
                    this.currentAnnotation = findMatchingAnnotation;
                    this.currentRecorder = AnnotationRecorder.create(this.currentAnnotation, this.annotationHost.getUndoRecorder());
                    this.pageLayout.getAnnotationRenderingCoordinator().addAnnotationWithRefresh(this.currentAnnotation, true);
                    this.selectedRects.clear();
                }
            }
            // Recording wraps both the merge and the native sync, so one undo step reverts the
            // whole addition.
            this.currentRecorder.startRecording();
            MarkupAnnotationUtils.mergeRects(this.currentAnnotation, rects);
            this.currentAnnotation.getInternal().synchronizeToNativeObjectIfAttached();
            this.currentRecorder.stopRecording();
        }
        // Each up ends the drag. Without reuse the annotation is also released, so every gesture
        // yields its own annotation.
        resetSelection();
        if (!canReuseAnnotation()) {
            cleanUp();
        }
        return true;
    }

    /**
     * Hook for subclasses. With true, consecutive strokes of the same color and type keep
     * extending one annotation.
     */
    protected boolean canReuseAnnotation() {
        return true;
    }

    protected boolean isIncludingSpaces() {
        return true;
    }

    /**
     * Re-projects the selected text rects after the page matrix changes, for example on zoom or
     * scroll; sortedTouchRect is left as is.
     */
    @Override
    public final void updateScreenRects(@NonNull Matrix matrix) {
        for (int i = 0; i < this.selectedRects.size(); i++) {
            this.selectedRects.get(i).updateScreenRect(matrix);
        }
    }

    /**
     * Paints the drag rect first and then each selected text rect, all with the shared multiply
     * paint.
     */
    @Override
    public final void draw(Canvas canvas) {
        canvas.drawRoundRect(this.sortedTouchRect, this.cornerRadius, this.cornerRadius, SELECTION_PAINT);
        for (PageRect pageRect : this.selectedRects) {
            canvas.drawRoundRect(pageRect.getScreenRect(), this.cornerRadius, this.cornerRadius, SELECTION_PAINT);
        }
    }
}
