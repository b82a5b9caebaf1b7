// Stand-in for the PDF SDK's FilePickerModeHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FilePickerModeHandler extends StandInAnnotationModeHandler {
    /** Number of this handler, so that several handlers use different picker fragments. */
    protected final int fragmentId = System.identityHashCode(this);
    @Nullable protected FilePickerModeHandler.ImagePicker imagePicker;
    protected FilePickerModeHandler(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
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
