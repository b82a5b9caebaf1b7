/*
 * A shape defined by an ordered list of points in view coordinates, drawn by subclasses through
 * drawContent. While drawing is true and two points exist, each new input moves the last point
 * instead of adding one; finish ends that mode. applyAnnotation copies an annotation's style and
 * points into the shape, mapping the points into view coordinates, and reports whether anything
 * changed. draw and drawPreview skip shapes with fewer than two points and otherwise call
 * setupPaints, prepareDraw and drawContent in that order.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PointShape extends BorderedShape {
    /**
     * List of points captured by this shape.
     */
    @NonNull protected final List<PointF> points = new ArrayList<>();

    public boolean drawing;
    boolean finished;

    /**
     * Hash of the last applied annotation points; addPoint resets it to 0 so a later annotation is
     * compared in full.
     */
    private int pointsHash;

    public PointShape(int color, int fillColor, float borderWidth, @FloatRange(from = 0f, to = 1f) float alpha, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        super(color, fillColor, borderWidth, alpha, borderStyle, dashArray);
        drawing = false;
        finished = false;
    }

    /**
     * Clearing drawing makes later addPoint calls append again instead of moving the last point.
     */
    public void finish() {
        drawing = false;
        finished = true;
        state = ShapeState.FINISHED;
    }

    @NonNull
    public final List<PointF> getPoints() {
        // Returns the backing list itself, so changes made by the caller act on the shape
        // directly.
        return points;
    }

    /**
     * Set the points of this object.
     */
    public final void setPoints(@NonNull PointF... points) {
        setPoints(Arrays.asList(points));
    }

    /**
     * Copies references: the PointF objects stay shared with the caller, and addPoint can later
     * mutate the last one in place.
     */
    public void setPoints(@NonNull List<PointF> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        pointsHash = 0;
        // While drawing, the last point follows the input instead of adding new points.
        if (drawing && points.size() >= 2) {
            // Mutates the existing PointF object rather than replacing it in the list.
            points.get(points.size() - 1).set(point);
        } else {
            points.add(point);
        }
    }

    @NonNull
    public final List<PointF> getTransformedPoints(@NonNull Matrix matrix, float documentToImageScale) {
        final List<PointF> result = new ArrayList<>(points.size());
        for (final PointF point : points) {
            // points from shape are in view coordinates, so we need to convert them
            final PointF pdfPoint = new PointF();
            // Reverses applyPoints: the view point is multiplied by the scale and then mapped
            // through matrix.
            pdfPoint.set(point.x * documentToImageScale, point.y * documentToImageScale);
            MatrixUtils.mapPointInPlace(pdfPoint, matrix);
            result.add(pdfPoint);
        }
        return result;
    }

    @ColorInt
    private static int getAnnotationColor(@NonNull Annotation annotation) {
        // Free text annotations keep the shape's line color as their border color.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            return annotation.getBorderColor();
        }
        return annotation.getColor();
    }

    private boolean applyPoints(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale, boolean finishOnChange) {
        final List<PointF> shapePoints = AnnotationUtils.getLinePoints(annotation);
        final int annotationPointsHash = shapePoints.hashCode();
        // Equal hashes are taken as unchanged points, without mapping or comparing them.
        if (pointsHash == annotationPointsHash) {
            // No points changed.
            return false;
        }
        pointsHash = annotationPointsHash;

        final Matrix scaledMatrix = new Matrix(matrix);
        float inverseScale = 1f / documentToImageScale;
        scaledMatrix.postScale(inverseScale, inverseScale);

        final List<PointF> pdfPoints = new ArrayList<>(shapePoints.size());
        for (final PointF point : shapePoints) {
            final PointF viewPoint = new PointF();
            MatrixUtils.mapPoint(point, viewPoint, scaledMatrix);
            pdfPoints.add(viewPoint);
        }
        final List<PointF> currentPoints = points;
        // A shape with fewer than two points always takes the annotation's points, even when the
        // lists would compare equal.
        if (currentPoints.size() < 2 || !pdfPoints.equals(currentPoints)) {
            // Replace the points with the mapped ones.
            setPoints(pdfPoints);

            if (finishOnChange) {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale, boolean finishOnChange) {
        boolean changed;

        // Change detection.
        changed = color != getAnnotationColor(annotation);
        changed |= alpha != annotation.getAlpha();
        changed |= fillColor != annotation.getFillColor();
        changed |= borderWidth != annotation.getBorderWidth();
        changed |= borderStyle != annotation.getBorderStyle();
        // Covers a null list on either side: null against null counts as unchanged.
        if (dashArray != null) {
            changed |= !dashArray.equals(annotation.getBorderDashArray());
        } else {
            changed |= annotation.getBorderDashArray() != null;
        }

        // Apply annotation properties.
        color = getAnnotationColor(annotation);
        alpha = annotation.getAlpha();
        fillColor = annotation.getFillColor();
        borderWidth = annotation.getBorderWidth();
        borderStyle = annotation.getBorderStyle();
        dashArray = ListUtils.copyList(annotation.getBorderDashArray());

        // Apply the annotation's points.
        changed |= applyPoints(annotation, matrix, documentToImageScale, finishOnChange);

        return changed;
    }

    protected void prepareDraw(@NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        // No base implementation here as prepare draw should be optional.
    }

    protected abstract void drawContent(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaledShapeSize);

    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, final float documentToImageScale) {
        // Nothing is drawn and prepareDraw is not called until a segment exists.
        if (points.size() < 2) {
            return;
        }
        // The stroke width is set for scale 1 while drawContent receives documentToImageScale;
        // drawPreview swaps the two.
        setupPaints(strokePaint, fillPaint, inverseImageToViewMatrix, 1);
        prepareDraw(inverseImageToViewMatrix, documentToImageScale);
        drawContent(canvas, strokePaint, fillPaint, documentToImageScale);
    }

    @Override
    public final void drawPreview(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, final float documentToImageScale) {
        if (points.size() < 2) {
            return;
        }
        setupPaints(strokePaint, fillPaint, inverseImageToViewMatrix, documentToImageScale);
        prepareDraw(inverseImageToViewMatrix, documentToImageScale);
        drawContent(canvas, strokePaint, fillPaint, 1f);
    }

    public final void removeLastPoint() {
        // Does nothing on an empty list instead of throwing.
        if (!points.isEmpty()) {
            points.remove(points.size() - 1);
        }
    }

}
