/*
 * Renders a free-text annotation as a ViewGroup holding a text child and an overlay child, and
 * draws the annotation's border, fill, background and blend mode itself. The text child owns the
 * annotation. setAnnotation and prepareForDisplay push it to both children, then derive the text
 * scale, rotation, border drawer and blend paint from it. applyMatrix stores the page matrix in
 * contentMatrix, which measuring, layout and border drawing read to turn PDF lengths into pixels.
 * The text child's rotated flag selects the mode: when false this view folds the page scale into
 * the child's view scale; when true applyMatrix also hands the matrix to the child, and
 * measureTextViewScaled fits it into this view's measured size.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class FreeTextAnnotationView extends ViewGroup implements Recyclable, com.pspdfkit.framework.AnnotationView<FreeTextAnnotation> {

    /**
     * Public text child that holds the annotation; its rotated flag decides the measuring,
     * scaling, visibility and detach paths throughout this class.
     */
    @NonNull public com.pspdfkit.framework.TextAnnotationView textView;
    @NonNull private com.pspdfkit.framework.OverlayView overlayView;
    /**
     * Last matrix passed to applyMatrix, identity until then; mapping a length of 1 through it
     * gives the pixels-per-PDF-unit factor used for view scale, padding and border insets.
     */
    @NonNull private final Matrix contentMatrix = new Matrix();
    /**
     * Reused by getAvailableSize so measuring does not allocate a new RectF.
     */
    @NonNull private final RectF contentSizeBuffer = new RectF();
    /**
     * While this is NORMAL, draw skips the offscreen blend layer.
     */
    @NonNull private BlendMode blendMode = BlendMode.NORMAL;
    /**
     * Filled by getLocalVisibleRect in draw to bound the blend layer.
     */
    @NonNull private Rect clipBounds = new Rect();
    private RectF boundingBoxBuffer = new RectF();
    /**
     * Stays null until updateFromAnnotation runs; dispatchDraw draws no border while it is null.
     */
    private BorderDrawer borderDrawer;
    @NonNull private Paint blendPaint = new Paint();
    private Matrix rotationMatrix = new Matrix();
    /**
     * Four reused corner points (top-left, top-right, bottom-right, bottom-left), rewritten on
     * each dispatchDraw.
     */
    private List<PointF> corners = new ArrayList<>();
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Last scale from applyMatrix, sent to the text child again in isVisibleOnScreen.
     */
    private float scale;

    public FreeTextAnnotationView(@NonNull Context context,
                                  @NonNull PdfDocument document,
                                  @NonNull PdfConfiguration configuration) {
        super(context);

        // The child draws neither its own alpha nor its background, because this view applies
        // alpha with setAlpha and paints the fill through BorderDrawer.
        textView = new com.pspdfkit.framework.TextAnnotationView(context, document, configuration);
        textView.applyMatrix(contentMatrix, 1f);
        textView.setUseAlpha(false);
        textView.setDrawBackground(false);
        addView(textView);

        // Added after the text child, so the overlay draws on top of the text.
        overlayView = new com.pspdfkit.framework.OverlayView(context, configuration);
        addView(overlayView);

        // Clears the ViewGroup default of skipping its own drawing, so the framework runs draw()
        // and the blend layer it opens.
        setWillNotDraw(false);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        for (int i = 0 ; i < 4 ; i++) {
            corners.add(new PointF());
        }
    }

    /**
     * Returns the text area in PDF units. It uses the content size when the annotation has one;
     * otherwise it uses the bounding box, with width and height swapped at 90 or 270 degrees.
     * Insets are subtracted only on request. Example: a 100×40 box at 90° with insets of 5 on
     * every side gives 30×90.
     */
    private Size getAvailableSize(boolean shouldIncludePadding) {
        final EdgeInsets textInsets = shouldIncludePadding ? getAnnotation().getTextInsets() : new EdgeInsets();
        final float horizontalPadding = textInsets.left + textInsets.right;
        final float verticalPadding = textInsets.top + textInsets.bottom;

        final RectF contentSize = getAnnotation().getInternal().getContentSize(contentSizeBuffer);
        if (contentSize != null) {
            // Sorting makes width and height non-negative even if the stored rect is flipped.
            contentSize.sort();

            return new Size(contentSize.width() - horizontalPadding, contentSize.height() - verticalPadding);
        }

        // Fall back to the bounding box when no content size is available.
        final int rotation = getAnnotation().getRotation();
        final RectF rectF = getAnnotation().getBoundingBox(boundingBoxBuffer);
        rectF.sort();
        if (rotation == 90 || rotation == 270) {
            return new Size(rectF.height() - horizontalPadding, rectF.width() - verticalPadding);
        } else {
            return new Size(rectF.width() - horizontalPadding, rectF.height() - verticalPadding);
        }
    }

    /**
     * Returns the factor that makes the rotated content's axis-aligned bounds fit the bounding
     * box. The smaller of the two axis ratios is used so both axes fit. Example: content 100×40 at
     * 90° gives bounds 40×100; a 40×100 box yields 1, and an 80×150 box yields min(2, 1.5) = 1.5.
     */
    private float getTextScale() {
        final Size availableSize = getAvailableSize(false);

        // Bounding size of the rotated content, fitted into the annotation's bounding box.
        final double rotationRad = Math.toRadians(getAnnotation().getRotation());
        final double boundingWidth = Math.abs(availableSize.width * Math.cos(rotationRad)) +
                Math.abs(availableSize.height * Math.sin(rotationRad));
        final double boundingHeight = Math.abs(availableSize.width * Math.sin(rotationRad)) +
                Math.abs(availableSize.height * Math.cos(rotationRad));

        // Fetched again because getAvailableSize writes the same buffer.
        final RectF bbox = getAnnotation().getBoundingBox(boundingBoxBuffer);

        final float scaleX = (float) Math.abs(bbox.width() / boundingWidth);
        final float scaleY = (float) Math.abs(bbox.height() / boundingHeight);

        return Math.min(scaleX, scaleY);
    }

    private void updateFromAnnotation() {
        final FreeTextAnnotation annotation = getAnnotation();
        if (annotation == null) {
            return;
        }

        final float alpha = annotation.getAlpha();
        setAlpha(alpha);

        // Blending is used only at full opacity; at any other alpha the mode falls back to NORMAL,
        // so draw skips the layer.
        if (alpha == 1f) {
            blendMode = annotation.getBlendMode();
            blendPaint = AnnotationViewUtils.applyBlendMode(blendPaint, blendMode);
        } else {
            blendMode = BlendMode.NORMAL;
        }

        if (alpha == 1f) {
            setBackgroundColor(AnnotationViewUtils.getBlendModeBackgroundColor(annotation.getBlendMode()));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        int backgroundColor = textView.getAnnotationBackgroundColor();
        // A visible border over a transparent text background gets a white fill.
        if (annotation.getBorderStyle() != BorderStyle.NONE && annotation.getBorderWidth() != 0f && backgroundColor == Color.TRANSPARENT) {
            backgroundColor = Color.WHITE;
        }
        // A new drawer is built on each update, so later changes to border colour, width, style or
        // dashes take effect.
        borderDrawer = new BorderDrawer(annotation.getBorderColor(),
                backgroundColor,
                annotation.getBorderWidth(),
                1f,
                annotation.getBorderStyle(),
                annotation.getBorderDashArray());
    }

    /**
     * Sets the child's view scale and rotation. Example: textScale 1.2 and a matrix scaling by 2
     * give 2.4 when rotated is false. When rotated is true the page scale is left out because the
     * child receives the matrix through applyMatrix.
     */
    private void updateViewTransform() {
        final float textScale = getTextScale();

        if (!textView.rotated) {
            // View scaling.
            final float pdfScaleFactor = MatrixUtils.mapLength(1f, contentMatrix);
            textView.setScaleX(textScale * pdfScaleFactor);
            textView.setScaleY(textScale * pdfScaleFactor);
        } else {
            textView.setScaleX(textScale);
            textView.setScaleY(textScale);
        }

        // View rotation turns the child around its pivot, which by default is its centre, so its
        // centred layout stays centred.
        textView.setRotation(getAnnotation().getRotation());
    }

    /**
     * Measures the child at exactly the unscaled inset text area in PDF units. The view scale from
     * updateViewTransform then enlarges it on screen. Fractions are truncated by the int cast.
     */
    private void measureTextView() {
        if (getAnnotation() == null) {
            return;
        }

        final Size availableSize = getAvailableSize(true);

        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec((int) availableSize.width, View.MeasureSpec.EXACTLY);
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec((int) Math.abs(availableSize.height), View.MeasureSpec.EXACTLY);

        textView.measure(childWidthSpec, childHeightSpec);
    }

    /**
     *  Measures the text view when it applies the content matrix itself, fitting the scaled text
     *  into this view's measured size after subtracting the text insets.
     */
    private void measureTextViewScaled() {
        if (getAnnotation() == null) {
            return;
        }

        //=== Rescale the text to fit.===

        // First, get the sizing of the text itself assuming no scaling has been applied.
        final Size availableSize = getAvailableSize(false);

        // Second, we check how much we need to scale down in order to fit the text.
        final float scaleXToFit = Math.abs((float) getMeasuredWidth() / availableSize.width);
        // Example: a measured size of 200×100 against 100×40 gives ratios 2 and 2.5, and the
        // smaller one, 2, keeps both axes inside.
        final float scaleYToFit = Math.abs((float) getMeasuredHeight() / availableSize.height);
        final float fitScaleFactor = Math.min(scaleXToFit, scaleYToFit);

        //=== Now, set the measurement to fit.===

        // First, get the sizing of the text, minus padding.
        final Size availableSizeWithPadding = getAvailableSize(true);

        // We get the scaled size.
        final Size availableSizeScaled = new Size(fitScaleFactor * availableSizeWithPadding.width, fitScaleFactor * availableSizeWithPadding.height);

        // We calculate the bounding box for the rotated rectangle.
        final double rotationRad = Math.toRadians(getAnnotation().getRotation());
        final double boundingWidth = Math.abs(availableSizeScaled.width * Math.cos(rotationRad)) +
                Math.abs(availableSizeScaled.height * Math.sin(rotationRad));
        final double boundingHeight = Math.abs(availableSizeScaled.width * Math.sin(rotationRad)) +
                Math.abs(availableSizeScaled.height * Math.cos(rotationRad));

        // Now we get the padding.
        final EdgeInsets textInsets = getAnnotation().getTextInsets();
        final float horizontalPadding = textInsets.left + textInsets.right;
        final float verticalPadding = textInsets.top + textInsets.bottom;
        // Pixels per PDF unit, used to convert the insets before subtracting them from the
        // measured size.
        final float padding = MatrixUtils.mapLength(1f, contentMatrix) * getTextScale();

        // And calculate how much we need to scale to fit the bounding box after subtracting padding.
        final float heightScale = (float) Math.min(
                Math.abs((getMeasuredWidth() - horizontalPadding * padding) / boundingWidth),
                Math.abs((getMeasuredHeight() - verticalPadding * padding) / boundingHeight)) / getTextScale();

        // And now we set the unrotated measurement.
        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec((int) (availableSizeScaled.width * heightScale), View.MeasureSpec.EXACTLY);
        // Width and height share the single heightScale factor, so the scaled text area keeps its
        // aspect ratio.
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec((int) Math.abs(availableSizeScaled.height * heightScale), View.MeasureSpec.EXACTLY);
        textView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public final void setViewListener(@NonNull final AnnotationViewListener<FreeTextAnnotation> listener) {
        // Wraps the listener so a release reported by the text child reaches the caller as this
        // view rather than the child.
        textView.setViewListener(new AnnotationViewListener<FreeTextAnnotation>() {
            @Override
            public final void onViewReleased(@NonNull AnnotationView<FreeTextAnnotation> view) {
                listener.onViewReleased(FreeTextAnnotationView.this);
            }
        });
    }

    @Override
    public final void release() {
        // Refreshes both children's layout params through the helper. This view then adopts the
        // text child's params, as setAnnotation does.
        AnnotationViewUtils.applyLayoutParams(textView);
        AnnotationViewUtils.applyLayoutParams(overlayView);
        setLayoutParams(textView.getLayoutParams());
    }

    @Override
    public final void setSelected(boolean selected) {
        // Selection is kept by the view itself (the interface and View share this method).
        super.setSelected(selected);
    }

    @Override
    public final boolean isModified() {
        return textView.isModified();
    }

    @Override
    public final void prepareForDisplay() {
        // Children are prepared first; the transform and annotation-derived drawing state are
        // recomputed afterwards from the annotation the text child holds.
        textView.prepareForDisplay();
        overlayView.prepareForDisplay();
        updateViewTransform();
        updateFromAnnotation();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // The border is drawn before super.dispatchDraw, so the text and overlay children paint
        // over it.
        if (borderDrawer != null) {
            final EdgeInsets textInsets = getAnnotation().getTextInsets();
            final float scale = MatrixUtils.mapLength(1f, contentMatrix) * getTextScale();
            // Half the scaled border width; the stroke is centred on the path, so this inset keeps
            // it inside the view. Example: width 2 at 3 px per unit gives 3 px.
            final float borderPadding = getAnnotation().getBorderWidth() * scale / 2f;
            // At 0 or 180 degrees the corners are the view edges inset by the scaled text insets
            // plus the border inset. At 90, 270 or other angles they form a rectangle of the
            // child's scaled size, centred and rotated about the view centre.
            if (getAnnotation().getRotation() % 180 == 0) {
                corners.get(0).set(borderPadding + textInsets.left * scale, borderPadding + textInsets.top * scale);
                corners.get(1).set(getWidth() - (textInsets.right * scale + borderPadding), borderPadding + textInsets.top * scale);
                corners.get(2).set(getWidth() - (textInsets.right * scale + borderPadding), getHeight() - (textInsets.bottom * scale + borderPadding));
                corners.get(3).set(borderPadding + textInsets.left * scale, getHeight() - (textInsets.bottom * scale + borderPadding));
            } else {
                rotationMatrix.setRotate(getAnnotation().getRotation(), getWidth() / 2, getHeight() / 2);
                int textWidth = (int) (textView.getWidth() * textView.getScaleX());
                int textHeight = (int) (textView.getHeight() * textView.getScaleX());
                corners.get(0).set((getWidth() / 2) - (textWidth / 2), (getHeight() / 2) - (textHeight / 2));
                corners.get(1).set((getWidth() / 2) + (textWidth / 2), (getHeight() / 2) - (textHeight / 2));
                corners.get(2).set((getWidth() / 2) + (textWidth / 2), (getHeight() / 2) + (textHeight / 2));
                corners.get(3).set((getWidth() / 2) - (textWidth / 2), (getHeight() / 2) + (textHeight / 2));
                MatrixUtils.mapPoints(corners, rotationMatrix);
            }
            borderDrawer.setPoints(corners);
            borderDrawer.preparePath();
            borderDrawer.draw(canvas, strokePaint, fillPaint, contentMatrix, 1f);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Saving first lets restoreToCount also pop the blend layer when one was opened.
        final int count = canvas.save();

        // Blending is done on the canvas by drawing the view into a layer with the blend paint.
        if (blendMode != BlendMode.NORMAL && getLocalVisibleRect(clipBounds)) {
            CanvasUtils.saveLayer(canvas, clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, blendPaint);
        }

        super.draw(canvas);

        canvas.restoreToCount(count);
    }

    @Override
    public final boolean isVisibleOnScreen() {
        // In rotated mode this view always reports itself visible. Otherwise, when the child is
        // visible, the current matrix and scale are pushed to it and a new layout and redraw are
        // requested.
        if (textView.rotated) {
            return true;
        }

        boolean isVisibleOnScreen = textView.isVisibleOnScreen();

        if (isVisibleOnScreen) {
            textView.applyMatrix(contentMatrix, scale);
            updateViewTransform();
            // Request render.
            requestLayout();
            invalidate();
        }

        return isVisibleOnScreen;
    }

    @Override
    public final void onDetached() {
        // Applies only in rotated mode. The child is detached and its matrix reset to identity,
        // then the transform is recomputed.
        if (!textView.rotated) {
            return;
        }

        textView.onDetached();

        // Reset the text view's own matrix.
        textView.applyMatrix(new Matrix(), 1f);
        updateViewTransform();
        // Request render.
        requestLayout();
        invalidate();
    }

    @Override
    public final boolean isAttached() {
        // The view counts as attached exactly when the text child is not rotated.
        return !textView.rotated;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child is measured again here, so its size matches the current annotation and matrix
        // before it is positioned.
        if (!textView.rotated) {
            measureTextView();
        } else {
            measureTextViewScaled();
        }

        final EdgeInsets textInsets = getAnnotation().getTextInsets();
        // These are inset differences, not sums. The child is centred, then shifted by half the
        // imbalance in pixels. Example: left 10, right 4 and 2 px per unit give a 6 px shift to
        // the right.
        final float horizontalPadding = textInsets.left - textInsets.right;
        final float verticalPadding = textInsets.top - textInsets.bottom;
        final float padding = MatrixUtils.mapLength(1f, contentMatrix) * getTextScale() * 0.5f;

        left = (int) ((getWidth() - textView.getMeasuredWidth()) / 2 + horizontalPadding * padding);
        top = (int) ((getHeight() - textView.getMeasuredHeight()) / 2 + verticalPadding * padding);
        textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
        // The overlay always covers the whole view.
        overlayView.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first, because measureTextViewScaled reads getMeasuredWidth and
        // getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!textView.rotated) {
            measureTextView();
        } else {
            measureTextViewScaled();
        }

        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        overlayView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public final void recycle() {
        textView.recycle();
        overlayView.recycle();
    }

    @Override
    public final void applyMatrix(@NonNull Matrix matrix, float scale) {
        // Both layout params are cast to PageLayoutParams, so the view and overlay must sit in a
        // PageLayout. The overlay's screen rect is copied from this view's, then its page rect is
        // recomputed from the matrix.
        final PageLayout.PageLayoutParams textViewLayoutParams = (PageLayout.PageLayoutParams) getLayoutParams();
        final PageLayout.PageLayoutParams overlayViewLayoutParams = (PageLayout.PageLayoutParams) overlayView.getLayoutParams();

        overlayViewLayoutParams.pageRect.getScreenRect().set(textViewLayoutParams.pageRect.getScreenRect());
        overlayViewLayoutParams.pageRect.updatePageRect(matrix);

        overlayView.applyMatrix(matrix, scale);

        // Stored after the overlay update and before updateViewTransform, which scales the text
        // by this matrix.
        contentMatrix.set(matrix);
        // Stored before updateViewTransform, which reads contentMatrix, and kept for
        // isVisibleOnScreen.
        this.scale = scale;
        updateViewTransform();

        if (textView.rotated) {
            textView.applyMatrix(matrix, scale);
        }
    }

    @Override
    public final FreeTextAnnotation getAnnotation() {
        // The text child holds the annotation; this view keeps no copy of its own.
        return textView.getAnnotation();
    }

    @Override
    public final void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        textView.setAnnotation(annotation);
        overlayView.setAnnotation(annotation);
        // Layout params are copied from the text child after it has received the annotation, then
        // the transform and drawing state are rebuilt from it.
        setLayoutParams(textView.getLayoutParams());
        updateViewTransform();
        updateFromAnnotation();
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final int getApproximateMemoryUsage() {
        return 0;
    }
}
