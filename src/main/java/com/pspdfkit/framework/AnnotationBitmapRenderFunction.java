package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationRenderer;

import io.reactivex.functions.Function;

/**
 * Draws one native annotation into the supplied bitmap and returns it, usable as an RxJava map
 * step. The bitmap is first cleared to transparent, then drawn at the template bitmap's size using
 * the converted render configuration.
 */
public final class AnnotationBitmapRenderFunction implements Function<Bitmap, Bitmap> {

    final NativeAnnotation annotation;

    /**
     * Only its width and height are used, as the drawing size.
     */
    final Bitmap templateBitmap;

    final AnnotationRenderConfiguration configuration;

    public AnnotationBitmapRenderFunction(final NativeAnnotation annotation, final Bitmap bitmap, final AnnotationRenderConfiguration configuration) {
        this.annotation = annotation;
        this.templateBitmap = bitmap;
        this.configuration = configuration;
    }

    @NonNull @Override public Bitmap apply(@NonNull final Bitmap bitmap) throws Exception {
        bitmap.setHasAlpha(true);
        // Clearing first keeps leftover pixels of a reused bitmap out of the result.
        bitmap.eraseColor(Color.TRANSPARENT);
        NativeAnnotationRenderer.drawAnnotation(annotation, bitmap, 0, 0, templateBitmap.getWidth(), templateBitmap.getHeight(),
                AnnotationRenderConfigConverter.toNativeRenderingConfig(configuration));
        return bitmap;
    }
}
