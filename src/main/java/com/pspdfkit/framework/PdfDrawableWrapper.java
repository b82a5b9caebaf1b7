/*
 * Adapts a PdfDrawable to the Drawable API. Drawing, alpha, opacity and the colour filter are
 * passed straight through. Every bounds change rebuilds the matrix that the wrapped drawable is
 * given through updatePDFToViewTransformation.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

public final class PdfDrawableWrapper extends Drawable {

    private final Matrix matrix = new Matrix();
    private final PdfDrawable pdfDrawable;
    /**
     * Factor for both axes of the matrix; the y factor is negated.
     */
    private final float scale;

    public PdfDrawableWrapper(PdfDrawable pdfDrawable, float scale) {
        this.pdfDrawable = pdfDrawable;
        this.scale = scale;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        pdfDrawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return pdfDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        pdfDrawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        matrix.reset();
        // Flips y, so a point (x, y) maps to (left + x * scale, bottom - y * scale), e.g. scale 2
        // with bounds 5,0,105,50 sends (10, 5) to (25, 40).
        matrix.setScale(scale, -scale);
        // Bounds 0,10,100,110 give a y offset of 110.
        matrix.postTranslate(left, bottom);
        pdfDrawable.updatePDFToViewTransformation(matrix);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        pdfDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        // Routes through the int overload, so the matrix is rebuilt whichever overload is called.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
