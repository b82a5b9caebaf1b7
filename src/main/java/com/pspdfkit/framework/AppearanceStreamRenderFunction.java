package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeAnnotationRenderer;

import io.reactivex.functions.Function;

import java.util.EnumSet;

/**
 * Renders an annotation from the appearance stream that an AppearanceStreamGenerator produces,
 * drawing it into a supplied bitmap as an RxJava map step. The bitmap is always cleared to
 * transparent first. If the generator declines the annotation, the blank bitmap is returned.
 * Otherwise the generated stream is drawn for the annotation's bounding box across the whole
 * bitmap.
 */
public final class AppearanceStreamRenderFunction implements Function<Bitmap, Bitmap> {

    final AppearanceStreamGenerator generator;

    final Annotation annotation;

    final AnnotationRenderConfiguration configuration;

    public AppearanceStreamRenderFunction(final AppearanceStreamGenerator generator,
                                          final Annotation annotation, final AnnotationRenderConfiguration configuration) {
        this.generator = generator;
        this.annotation = annotation;
        this.configuration = configuration;
    }

    @NonNull @Override public Bitmap apply(@NonNull final Bitmap bitmap) throws Exception {
        bitmap.setHasAlpha(true);
        bitmap.eraseColor(Color.TRANSPARENT);
        // A declined annotation yields an empty transparent bitmap rather than an error.
        if (!generator.shouldUseGeneratorForAnnotation(annotation)) {
            return bitmap;
        }
        final DataProvider dataProvider = generator
                .getDataProviderForAnnotation(annotation, EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));
        // A generator that accepts the annotation but returns no provider is treated as a failure,
        // and the exception surfaces as an error in the stream.
        if (dataProvider == null) {
            throw new IllegalStateException("Can't generate data provider for AP stream");
        }

        NativeAnnotationRenderer.drawRawAPStream(
                new DataProviderWrapper(dataProvider),
                0,
                annotation.getBoundingBox(),
                bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                AnnotationRenderConfigConverter.toNativeRenderingConfig(configuration));
        return bitmap;
    }
}
