/*
 * Creates free text and callout annotations from a single tap on a page and hands them to the page
 * editor for editing. onAttach stores the page layout and document, subscribes to settings-change
 * and deselection events, registers as a tool provider and adds a document listener; dismiss,
 * deactivate and clearSelection unregister those listeners again. While an annotation is pending,
 * touches go to the page editor first and otherwise to a tap detector. A confirmed tap clears
 * pending annotations in every free text handler, builds a new annotation at the tap, adds it to
 * the document asynchronously and then selects it on the main thread.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public final class FreeTextAnnotationModeHandler implements AnnotationToolProvider, AnnotationManager.OnAnnotationCreationModeSettingsChangeListener, AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * The annotation currently being created or edited; null when there is none, and cleared on
     * deselection or discard.
     */
    @Nullable private FreeTextAnnotation freeTextAnnotation = null;
    @Nullable private PdfDocument document;
    @Nullable private SimpleDocumentListener documentListener;
    /**
     * Raw screen position of the last down event, used to tell a tap from a drag; reset to null on
     * up.
     */
    @Nullable private Point tapPoint;

    @NonNull final AnnotationHost host;
    @NonNull private final GestureController gestureController;
    @NonNull private final Context context;

    @NonNull private final AnnotationTool annotationTool;

    /**
     * Set in onAttach; touch handling, settings changes and discard all dereference it, so they
     * assume onAttach has run.
     */
    PageLayout pageLayout;

    public FreeTextAnnotationModeHandler(@NonNull AnnotationHost annotationHost, @NonNull AnnotationTool annotationTool) {
        this.host = annotationHost;
        this.context = host.getContext();
        this.annotationTool = annotationTool;

        gestureController = new GestureController(annotationHost.getContext(), new TapGestureListener());
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    @NonNull
    @Override
    public AnnotationCreationType getType() {
        // The callout tool maps to the callout creation type, and every other tool maps to plain
        // free text.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            return AnnotationCreationType.FREETEXT_CALLOUT_ANNOTATIONS;
        } else {
            return AnnotationCreationType.FREETEXT_ANNOTATIONS;
        }
    }

    @Override
    public void updateScreenRects(@NonNull Matrix screenMatrix) {
        // Nothing to do.
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The page editor gets the first chance only while an annotation is pending; if it
        // consumes the event, the tap detector never sees it.
        if (freeTextAnnotation != null) {
            if (pageLayout.getPageEditor().onTouchEvent(event)) {
                return true;
            }
        }

        return gestureController.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public boolean onDismiss() {
        removeListeners();
        host.removeToolProvider(this);
        return false;
    }

    @Override
    public boolean onDeactivate() {
        removeListeners();
        host.removeToolProvider(this);
        return false;
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // Only color, text size, fill and alpha are pushed to the live annotation; border, font
        // and line-end settings apply only when the annotation is created.
        if(freeTextAnnotation != null) {
            freeTextAnnotation.setColor(controller.getColor());
            freeTextAnnotation.setTextSize(controller.getTextSize());
            freeTextAnnotation.setFillColor(controller.getFillColor());
            freeTextAnnotation.setAlpha(controller.getAlpha());
            // Redraw the edited annotation with the new settings.
            pageLayout.getPageEditor().refresh();
        }
    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean byUser) {
        // Identity check: only deselecting this handler's own annotation drops the reference,
        // after which touches bypass the page editor.
        if (annotation == freeTextAnnotation) {
            freeTextAnnotation = null;
        }
    }

    private void removeListeners() {
        host.annotationManager.removeOnAnnotationCreationModeSettingsChangeListener(this);
        host.annotationManager.removeOnAnnotationDeselectedListener(this);
        // documentListener stays null until onAttach, so removing listeners on an unattached
        // handler skips the fragment call.
        if (documentListener != null) {
            host.getFragment().removeDocumentListener(documentListener);
        }
    }


    @Override
    public boolean clearSelection() {
        // Unlike dismiss and deactivate, this only unregisters listeners and leaves the handler in
        // the host's tool providers.
        removeListeners();
        return false;
    }

    @Override
    public void onAttach(@NonNull PageAttachEvent event) {
        pageLayout = event.getParentView();

        this.document = pageLayout.getState().document;

        host.annotationManager.addOnAnnotationCreationModeSettingsChangeListener(this);
        host.annotationManager.addOnAnnotationDeselectedListener(this);
        host.addToolProvider(this);
        documentListener = new SimpleDocumentListener() {
            @Override
            public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
                // A pending annotation is discarded without animation only when the document moves
                // to another page and this page layout has no visible area left on screen.
                if (pageIndex != pageLayout.getState().pageIndex) {
                    if (!pageLayout.getLocalVisibleRect(new Rect())) {
                        discardAnnotation(false);
                    }
                }
            }
        };
        host.getFragment().addDocumentListener(documentListener);
    }

    final class TapGestureListener extends GestureController.GestureDetectorListener {
        @Override
        public void onUp(MotionEvent motionEvent) {
            tapPoint = null;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            tapPoint = new Point((int)motionEvent.getRawX(), (int)motionEvent.getRawY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The tap is handled only if a down point was recorded and this event's raw position
            // lies within touch slop of it; otherwise false is returned and nothing is created.
            if (tapPoint != null && !UiUtils.isTouchSlopExceeded(context, tapPoint.x, tapPoint.y,
                    (int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {

                // Every free text handler known to the host drops its pending annotation, and only
                // this one animates the exit, so one annotation is edited at a time.
                for (AnnotationToolProvider provider : host.toolProviders) {
                    if (provider instanceof FreeTextAnnotationModeHandler) {
                        ((FreeTextAnnotationModeHandler) provider).discardAnnotation(provider == FreeTextAnnotationModeHandler.this);
                    }
                }

                // These are view coordinates; they become PDF coordinates through the mapping
                // below.
                final float pdfX = motionEvent.getX();
                final float pdfY = motionEvent.getY();

                if (document != null) {
                    // The initial square side is 80 dp scaled by zoom; for example, at density 2
                    // and zoom 1.5 this gives 160 × 1.5 = 240 px, extending right and down from
                    // the tap.
                    int fontSize = (int) (UiUtils.dpToPx(pageLayout.getContext(), 80) * pageLayout.getState().zoomScale);
                    final RectF rect = new RectF(pdfX, pdfY, pdfX + fontSize, pdfY + fontSize);
                    MatrixUtils.mapToPdf(rect, pageLayout.getPdfToViewMatrix(null));

                    Size size = document.getPageSize(pageLayout.getState().pageIndex);
                    // PDF page space has y pointing up, so the top edge is the page height and the
                    // bottom is 0; constraining keeps the new rect inside the page.
                    RectF boundingBox = new RectF(0, size.height, size.width, 0);
                    RectUtils.constrainTo(rect, boundingBox);

                    // Zoom to the new created annotation bounds.
                    pageLayout.getParentView().zoomTo(rect, pageLayout.getState().pageIndex, 200, false);

                    // The annotation starts with empty text on this page at the mapped rect, then
                    // takes its style from the host's current settings.
                    freeTextAnnotation = new FreeTextAnnotation(pageLayout.getState().pageIndex, rect, "");

                    host.setCreatedAnnotation(freeTextAnnotation);
                    freeTextAnnotation.setColor(host.getColor());
                    freeTextAnnotation.setTextSize(host.getTextSize());
                    freeTextAnnotation.setFillColor(host.getFillColor());
                    freeTextAnnotation.setAlpha(host.getAlpha());
                    freeTextAnnotation.setBorderWidth(host.getThickness());
                    freeTextAnnotation.setBorderStyle(host.getBorderStyle());
                    freeTextAnnotation.setBorderDashArray(host.getBorderDashArray());
                    freeTextAnnotation.setFontName(host.getFont().getName());

                    if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
                        // Setup the callout.
                        freeTextAnnotation.setIntent(FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT);
                        // Only the first value of the line-ends pair is used for the callout.
                        freeTextAnnotation.setLineEnd(host.getLineEnds().first);

                        // Fit the bounds to the current text setup.
                        FreeTextAnnotationUtils.ScaleMode scaleMode = FreeTextAnnotationUtils.ScaleMode.SCALE;
                        // The bounds are resized to fit the still empty text in the current style,
                        // with the page size passed as the limit.
                        FreeTextLayout.fitBoundsToText(freeTextAnnotation, size, scaleMode, scaleMode);

                        // Initialize the callout points.
                        final RectF bbox = freeTextAnnotation.getBoundingBox(rect);

                        List<PointF> calloutPoints = new ArrayList<>();
                        // The first point sits 100 units left of the box and 50 below its center
                        // (y up), clamped at 0; for a box with left 30 and center y 40 it becomes
                        // (0, 0). Two empty points complete the three-point list before
                        // adjustCalloutLayout runs.
                        calloutPoints.add(new PointF(Math.max(0, bbox.left - 100), Math.max(0, bbox.centerY() - 50)));
                        calloutPoints.add(new PointF());
                        calloutPoints.add(new PointF());
                        freeTextAnnotation.setCallOutPoints(calloutPoints);

                        // Update the layout for the callout.
                        FreeTextLayout.adjustCalloutLayout(freeTextAnnotation);
                    } else {
                        // Plain free text gets no rotation and a content size equal to the tapped
                        // rect.
                        freeTextAnnotation.getInternal().setRotation(0);
                        freeTextAnnotation.getInternal().setContentSize(rect);
                    }
                    // Kept in a final local because the field may be cleared or replaced before
                    // the asynchronous add finishes.
                    final FreeTextAnnotation annotation = freeTextAnnotation;
                    // The add runs asynchronously; the analytics event, undo record and selection
                    // happen on the main thread, and only on success.
                    document.getAnnotationProvider().addAnnotationToPageAsync(annotation)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoggingCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    Analytics.getInstance().event("create_annotation").addAnnotationData(annotation).send();
                                    host.getEventRecorder().record(AnnotationEvents.added(annotation));
                                    pageLayout.getPageEditor().selectAnnotations(true, annotation);
                                }
                            });
                }
                // The tap counts as consumed even when no document is set and nothing was created.
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing when no annotation is pending; otherwise it makes the page editor leave
     * editing, with or without animation, and drops the reference.
     */
    public void discardAnnotation(boolean animate) {
        if (freeTextAnnotation == null) {
            return;
        }

        pageLayout.getPageEditor().exitEditing(false,  animate, false);
        freeTextAnnotation = null;
    }
}
