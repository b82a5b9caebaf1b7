package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * An interface to manage and retrieve {@link AnnotationDefaultsProvider}s for {@link AnnotationType}s and {@link AnnotationTool}s.
 *
 */
public interface AnnotationDefaultsManager {

    /**
     *
     * @param annotationType The annotation type for which the provider will supply default values.
     * @return An instance of the annotation defaults provider with the supplied annotation type or {@code null} if no provider is found.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType);

    /**
     *
     * @param annotationType The annotation type for which the provider will supply default values.
     * @param providerClass The type of provider to retrieve.
     * @return An instance of the annotation defaults provider with the supplied annotation type or {@code null} if no provider is found or the returned provider type does not match the supplied providerClass.
     */
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @NonNull Class<T> providerClass);

    /**
     *
     * @param annotationTool The annotation tool for which the provider will supply default values.
     * @return An instance of the annotation defaults provider with the supplied annotation tool or {@code null} if no provider is found.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool);

    /**
     *
     * @param annotationTool The annotation tool for which the provider will supply default values.
     * @param providerClass The type of provider to retrieve.
     * @return An instance of the annotation defaults provider with the supplied annotation tool or {@code null} if no provider is found or the returned provider type does not match the supplied providerClass.
     */
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @NonNull Class<T> providerClass);

    /**
     * Set a provider for default values for a specific {@link AnnotationType}.
     *
     * @param annotationType The annotation type for which the provider will supply default values.
     * @param annotationDefaultsProvider The instance of the provider to register.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationType annotationType, @Nullable AnnotationDefaultsProvider annotationDefaultsProvider);

    /**
     * Set a provider for default values for a specific {@link AnnotationTool}.
     *
     * @param annotationTool The annotation tool for which the provider will supply default values.
     * @param annotationDefaultsProvider The instance of the provider to register.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationTool annotationTool, @Nullable AnnotationDefaultsProvider annotationDefaultsProvider);

    /**
     * Determines whether the annotation type supports the specified property.
     * Can be used to configure the annotation inspector to not display options for non-supported properties.
     *
     * @param annotationType The annotation type for which support for a specific property should be checked.
     * @param property The property to check support for.
     * @return true if the property is supported for the annotation type, false otherwise.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationType annotationType, @NonNull AnnotationProperty property);

    /**
     * Determines whether the annotation tool behavior supports the specified property.
     * Can be used to configure the annotation inspector to not display options for non-supported properties.
     *
     * @param annotationTool The annotation tool for which support for a specific property should be checked.
     * @param property The property to check support for.
     * @return true if the property is supported for the annotation type, false otherwise.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationTool annotationTool, @NonNull AnnotationProperty property);

}
