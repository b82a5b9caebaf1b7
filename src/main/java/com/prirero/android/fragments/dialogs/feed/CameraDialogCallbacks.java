package com.prirero.android.fragments.dialogs.feed;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Receives what {@link CameraDialogFragment} captured: a photo, or a recorded video with a
 * thumbnail taken from it.
 */
public interface CameraDialogCallbacks {

    /**
     * Uri of the captured photo.
     */
    void onImageAvailable(Uri uri);

    /**
     * The thumbnail comes from the video at the same uri.
     */
    void onVideoAvailable(Uri uri, Bitmap thumbnail);
}
