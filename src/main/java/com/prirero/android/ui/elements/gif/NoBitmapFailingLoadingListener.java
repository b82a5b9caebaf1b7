package com.prirero.android.ui.elements.gif;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Bitmap from UIL images can be null, so a completed load without a bitmap is reported as a failure.
 */
public abstract class NoBitmapFailingLoadingListener extends SimpleImageLoadingListener {

    public abstract void onProperLoadingComplete(String imageUri, View view, Bitmap bitmap);

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A null bitmap is turned into a failure with reason UNKNOWN, so onProperLoadingComplete
        // always gets a non-null bitmap.
        if (bitmap == null) {
            onLoadingFailed(imageUri, view,
                    new FailReason(FailReason.FailType.UNKNOWN, new NullPointerException("Bitmap is null for url: " + imageUri)));
        } else {
            onProperLoadingComplete(imageUri, view, bitmap);
        }
    }
}
