// Stand-in for the PDF SDK's FilePickerModeHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public abstract class FilePickerModeHandler implements AnnotationToolProvider {
    /** Number of this handler, so that several handlers use different picker fragments. */
    protected final int fragmentId = System.identityHashCode(this);
    @NonNull protected final AnnotationHost annotationHost;
    @NonNull protected final AnnotationHost creationController;
    @Nullable protected ResizeGuides resizeGuides;
    @Nullable protected FilePickerModeHandler.ImagePicker imagePicker;
    protected FilePickerModeHandler(@NonNull AnnotationHost annotationHost) {
        this.annotationHost = annotationHost;
        this.creationController = annotationHost;
    }
    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        throw new UnsupportedOperationException("No tool for " + getClass().getName());
    }
    @NonNull
    @Override
    public AnnotationCreationType getType() {
        return getAnnotationType();
    }
    /** The creation type; the type and this name are two names of one value. */
    @NonNull
    public AnnotationCreationType getAnnotationType() {
        throw new UnsupportedOperationException("No creation type for " + getClass().getName());
    }
    @NonNull
    protected String getIdentifier() {
        return getClass().getName();
    }
    @NonNull
    public String getName() {
        return getIdentifier();
    }
    @Override
    public void draw(Canvas canvas) {
    }
    @Override
    public boolean clearSelection() {
        return false;
    }
    @Override
    public void onAttach(@NonNull PageAttachEvent pageAttachEvent) {
        annotationHost.attachMode(this);
    }
    @Override
    public boolean onDeactivate() {
        annotationHost.detachMode(this);
        return false;
    }
    @Override
    public boolean onDismiss() {
        return onDeactivate();
    }
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }
    @Override
    public void updateScreenRects(@NonNull Matrix matrix) {
    }
    /** Tag of the picker fragment. */
    @NonNull
    protected abstract String getFragmentTag();
    /** Called with the image the user picked. */
    protected abstract void onImageSelected(@NonNull android.net.Uri uri);
    /** Opens the image picker. */
    protected abstract void openImagePicker();

    public static interface ImagePicker {
        void startImageGallery();
    }
}
