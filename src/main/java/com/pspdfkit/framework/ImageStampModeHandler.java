/*
 * Supplies stamp images from the gallery by plugging into the shared file picker mode. It reports
 * the image tool and creation type, names its picker fragment per instance, and opens the gallery
 * through the picker when one is present.
 */
package com.pspdfkit.framework;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Annotation mode handler that picks images from the gallery.
 */
public final class ImageStampModeHandler extends FilePickerModeHandler {

    public ImageStampModeHandler(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @NonNull
    @Override
    public AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.IMAGE_ANNOTATIONS;
    }

    @Override
    protected String getFragmentTag() {
        // Appending fragmentId gives each handler instance its own fragment tag.
        return "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG." + fragmentId;
    }

    @Override
    protected void onImageSelected(@NonNull Uri uri) {
    }

    @Override
    protected void openImagePicker() {
        // When no picker has been set, nothing opens.
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }

}
