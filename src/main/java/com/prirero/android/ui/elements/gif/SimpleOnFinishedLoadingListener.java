/*
 * Adapts UIL's four-callback ImageLoadingListener to a single onLoadingFinished hook. A failed,
 * completed or cancelled load each triggers it, and the start callback does nothing. The URI,
 * view, bitmap and failure reason are dropped, so subclasses learn only that loading ended.
 */
package com.prirero.android.ui.elements.gif;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Simple listener from UIL that just calls onLoadingFinished on complete/fail/cancel
 */
public abstract class SimpleOnFinishedLoadingListener implements ImageLoadingListener {

    public abstract void onLoadingFinished();

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadingFinished();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onLoadingFinished();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onLoadingFinished();
    }
}
