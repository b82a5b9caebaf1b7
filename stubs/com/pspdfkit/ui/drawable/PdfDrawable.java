// Stand-in for the PDF SDK's PdfDrawable, which is not served: only the members the tree calls.
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/** A drawable placed on a page in PDF coordinates; the page view keeps its transformation current. */
public abstract class PdfDrawable extends Drawable {

    @NonNull private final Matrix pdfToViewMatrix = new Matrix();

    /** Called with the current PDF-to-view transformation whenever the page moves or zooms. */
    public void updatePDFToViewTransformation(@NonNull Matrix matrix) {
        pdfToViewMatrix.set(matrix);
        invalidateSelf();
    }

    @NonNull
    public Matrix getPDFToViewTransformation() {
        return pdfToViewMatrix;
    }
}
