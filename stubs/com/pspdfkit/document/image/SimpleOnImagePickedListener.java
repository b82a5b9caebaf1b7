// Stand-in for the PDF SDK's SimpleOnImagePickedListener, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

import android.net.Uri;

import androidx.annotation.NonNull;

/** Image picker listener whose callbacks do nothing; override the ones needed. */
public abstract class SimpleOnImagePickedListener implements ImagePicker.OnImagePickedListener {

    @Override
    public void onImagePicked(@NonNull Uri imageUri) {
    }

    @Override
    public void onImagePickerCancelled() {
    }

    @Override
    public void onImagePickerUnknownError() {
    }
}
