// Stand-in for the PDF SDK's MatrixUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/** Maps points, rects and lengths with a PDF-to-view matrix (or its inverse). */
public final class MatrixUtils {
    private MatrixUtils() {
    }

    @NonNull
    static Matrix invert(@NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    /** Maps the point with the matrix, in place. */
    public static void mapPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        mapPointInPlace(point, matrix);
    }

    /** Maps source with the matrix into target. */
    public static void mapPoint(@NonNull PointF source, @NonNull PointF target, @NonNull Matrix matrix) {
        float[] pts = {source.x, source.y};
        matrix.mapPoints(pts);
        target.set(pts[0], pts[1]);
    }

    public static void mapPointInPlace(@NonNull PointF point, @NonNull Matrix matrix) {
        mapPoint(point, point, matrix);
    }

    public static void mapPoints(@NonNull List<PointF> points, @NonNull Matrix matrix) {
        mapPointsInPlace(points, matrix);
    }

    public static void mapPointsInPlace(@NonNull List<PointF> points, @NonNull Matrix matrix) {
        for (PointF point : points) {
            mapPointInPlace(point, matrix);
        }
    }

    public static void mapRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        matrix.mapRect(rect);
    }

    public static void mapRect(@NonNull RectF source, @NonNull RectF target, @NonNull Matrix matrix) {
        matrix.mapRect(target, source);
    }

    public static void mapRectInPlace(@NonNull RectF rect, @NonNull Matrix matrix) {
        matrix.mapRect(rect);
    }

    /** Length of a horizontal distance after mapping (the matrix' scale). */
    public static float mapLength(float length, @NonNull Matrix matrix) {
        return matrix.mapRadius(length);
    }

    public static float scaleLength(float length, @NonNull Matrix matrix) {
        return matrix.mapRadius(length);
    }

    public static float pdfToViewDistance(float distance, @NonNull Matrix pdfToViewMatrix) {
        return pdfToViewMatrix.mapRadius(distance);
    }

    /** Maps a view rect to PDF coordinates, in place. */
    public static void mapToPdf(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        toPdfRectInPlace(rect, pdfToViewMatrix);
    }

    public static void pdfToViewPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix) {
        mapPointInPlace(point, pdfToViewMatrix);
    }

    public static void pdfToViewRect(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        pdfToViewMatrix.mapRect(rect);
        rect.sort();
    }

    public static void pdfToViewRect(@NonNull RectF pdfRect, @NonNull RectF viewRect, @NonNull Matrix pdfToViewMatrix) {
        pdfToViewMatrix.mapRect(viewRect, pdfRect);
        viewRect.sort();
    }

    public static void toPdfPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix) {
        mapPointInPlace(point, invert(pdfToViewMatrix));
    }

    public static void viewToPdfPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix) {
        toPdfPoint(point, pdfToViewMatrix);
    }

    /** Maps a view rect to a PDF rect (top above bottom). */
    public static void toPdfRect(@NonNull RectF viewRect, @NonNull RectF pdfRect, @NonNull Matrix pdfToViewMatrix) {
        invert(pdfToViewMatrix).mapRect(pdfRect, viewRect);
        float top = Math.max(pdfRect.top, pdfRect.bottom);
        float bottom = Math.min(pdfRect.top, pdfRect.bottom);
        pdfRect.top = top;
        pdfRect.bottom = bottom;
    }

    public static void toPdfRectInPlace(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        toPdfRect(new RectF(rect), rect, pdfToViewMatrix);
    }

    public static void toViewRect(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        pdfToViewRect(rect, pdfToViewMatrix);
    }
}
