/*
 * Lets custom appearance stream generators supply the appearance streams that native code requests
 * for annotations. The constructor installs this bridge on every document provider of the native
 * document. Native code then asks shouldUseApstreamDocumentGenerator whether to call
 * generateAPStream for a native annotation. Both methods map the native annotation back to its
 * Java annotation through findAnnotation and then pick a generator with findGenerator.
 * registerAnnotation makes annotations known; it shares the identifier map with findAnnotation
 * under this object's lock.
 */
package com.pspdfkit.framework;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeAPStreamDocumentGenerator;
import com.pspdfkit.framework.jni.NativeAPStreamGenerationOptions;
import com.pspdfkit.framework.jni.NativeAPStreamOrigin;
import com.pspdfkit.framework.jni.NativeAPStreamResult;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocumentProvider;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Iterator;

public final class AppearanceStreamBridge extends NativeAPStreamDocumentGenerator {
    @NonNull
    final ListenerCollection<AppearanceStreamGenerator> generators = new ListenerCollection<>();
    @NonNull
    public final LongSparseArray<WeakReference<Annotation>> annotationsById = new LongSparseArray<>();
    @NonNull
    private final WeakReference<InternalDocument> document;

    AppearanceStreamBridge(@NonNull InternalDocument internalDocument) {
        this.document = new WeakReference<>(internalDocument);
        for (NativeDocumentProvider documentProvider : internalDocument.getNativeDocument().getDocumentProviders()) {
            documentProvider.setAPStreamDocumentGenerator(this);
        }
    }

    /**
     * Asks each candidate through shouldUseGeneratorForAnnotation, so a generator that declines is
     * skipped. If no registered generator accepts, the annotation's own generator is used only if
     * it accepts itself; otherwise the result is null.
     */
    @Nullable
    private AppearanceStreamGenerator findGenerator(@NonNull Annotation annotation) {
        Iterator it = this.generators.iterator();
        while (it.hasNext()) {
            AppearanceStreamGenerator appearanceStreamGenerator = (AppearanceStreamGenerator) it.next();
            if (appearanceStreamGenerator.shouldUseGeneratorForAnnotation(annotation)) {
                return appearanceStreamGenerator;
            }
        }
        AppearanceStreamGenerator annotationGenerator = annotation.getAppearanceStreamGenerator();
        if (annotationGenerator == null || !annotationGenerator.shouldUseGeneratorForAnnotation(annotation)) {
            return null;
        }
        return annotationGenerator;
    }

    public final void registerAnnotation(@NonNull Annotation annotation) {
        // An annotation without a native counterpart has no identifier to key on and is not
        // registered. Registering again with the same identifier replaces the earlier entry.
        if (annotation.getInternal().getNativeAnnotation() == null) {
            return;
        }
        synchronized (this) {
            this.annotationsById.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), new WeakReference(annotation));
        }
    }

    /**
     * Returns null when the annotation is unknown, when no generator accepts it, or when the
     * chosen generator gives no data provider. Otherwise the provider is wrapped for native use
     * and marked as custom.
     */
    @Override
    @Nullable
    public final NativeAPStreamResult generateAPStream(@NonNull NativeAnnotation nativeAnnotation, @NonNull EnumSet<NativeAPStreamGenerationOptions> enumSet) {
        Annotation annotation = findAnnotation(nativeAnnotation);
        if (annotation == null) {
            return null;
        }
        EnumSet options = NativeConverters.nativeApStreamGenerationOptionsToApStreamGenerationOptions(enumSet);
        AppearanceStreamGenerator generator = findGenerator(annotation);
        DataProvider dataProviderForAnnotation = generator != null ? generator.getDataProviderForAnnotation(annotation, options) : null;
        if (dataProviderForAnnotation != null) {
            return new NativeAPStreamResult(new DataProviderWrapper(dataProviderForAnnotation), NativeAPStreamOrigin.CUSTOM);
        }
        return null;
    }

    /**
     * Returns true only when generateAPStream would reach a generator, because it uses the same
     * two lookups.
     */
    @Override
    public final boolean shouldUseApstreamDocumentGenerator(@NonNull NativeAnnotation nativeAnnotation) {
        Annotation annotation = findAnnotation(nativeAnnotation);
        if (annotation == null || findGenerator(annotation) == null) {
            return false;
        }
        return true;
    }

    /**
     * Without custom generators, an unregistered annotation resolves to null, so its own generator
     * is never consulted.
     */
    @Nullable
    private synchronized Annotation findAnnotation(@NonNull NativeAnnotation nativeAnnotation) {
        Annotation annotation;
        WeakReference<Annotation> weakReference = this.annotationsById.get(nativeAnnotation.getIdentifier());
        Annotation registeredAnnotation = weakReference != null ? weakReference.get() : null;
        // Without custom generators there is no need to look the annotation up on its page.
        if (this.generators.isEmpty() || registeredAnnotation != null) {
            return registeredAnnotation;
        }
        if (nativeAnnotation.getAbsolutePageIndex() == null) {
            return null;
        }
        InternalDocument internalDocument = this.document.get();
        if (internalDocument == null) {
            return null;
        }
        Iterator it = internalDocument.getAnnotationProvider().getAnnotations(nativeAnnotation.getAbsolutePageIndex().intValue()).iterator();
        while (true) {
            if (!it.hasNext()) {
                // The scan is reached only when registeredAnnotation is null, so finding no match
                // returns null.
                annotation = registeredAnnotation;
                break;
            }
            annotation = (Annotation) it.next();
            // The first annotation whose identifier matches ends the scan and is returned. It is
            // not added to annotationsById.
            if (annotation.getInternal().getNativeAnnotation() != null && annotation.getInternal().getNativeAnnotation().getIdentifier() == nativeAnnotation.getIdentifier()) {
                break;
            }
        }
        return annotation;
    }
}
