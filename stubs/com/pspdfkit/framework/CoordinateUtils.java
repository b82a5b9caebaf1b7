// Stand-in for the PDF SDK's CoordinateUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/** PDF to view conversions with a PDF-to-view matrix. */
public final class CoordinateUtils {
    private CoordinateUtils() {
    }

    public static void pdfToViewPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.pdfToViewPoint(point, pdfToViewMatrix);
    }

    public static void pdfToViewRect(@NonNull RectF pdfRect, @NonNull RectF viewRect, @NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.pdfToViewRect(pdfRect, viewRect, pdfToViewMatrix);
    }

    public static void transformPdfToViewRect(@NonNull RectF rect, @NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.pdfToViewRect(rect, pdfToViewMatrix);
    }

    public static void viewToPdfPoint(@NonNull PointF point, @NonNull Matrix pdfToViewMatrix) {
        MatrixUtils.toPdfPoint(point, pdfToViewMatrix);
    }

    public static float pdfToViewLength(float length, @NonNull Matrix pdfToViewMatrix) {
        return pdfToViewMatrix.mapRadius(length);
    }
}
