/*
 * Displays an image URL in an ImageView by routing it to one of two loaders: URLs ending in ".gif"
 * go to GifImageLoader, and all others go to the Universal Image Loader singleton. Each path wraps
 * the caller's PrireRoLoadingListener in a loader-specific listener. A completion therefore
 * reports either a Bitmap or a GifAnimationDrawable, with the other argument null. Cancelling and
 * the loaded-URL check consult both loaders, since a view may have a task pending in either one.
 */
package com.prirero.android.ui.elements.gif;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

public final class Imager {
    protected static final ImageLoader imageLoader = ImageLoader.getInstance();
    protected static final String TAG = Imager.class.getSimpleName();

    private Imager() {
        // not instantiatable
    }

    public static void cancelDisplayTask(ImageView view) {
        imageLoader.cancelDisplayTask(view);
        GifImageLoader.cancelDisplayTask(view);
    }

    public static void displayImage(String url, ImageView view) {
        displayImage(url, view, null);
    }

    private static String getLoadingUrl(ImageView imageView) {
        String staticImageLoadingUrl = imageLoader.getLoadingUriForView(imageView);
        String animatedGifLoadingUrl = GifImageLoader.getLoadingUriForView(imageView);
        // UIL's URL wins when it is set; otherwise the GIF loader's URL is used, which is ""
        // rather than null when nothing is recorded.
        return Strings.isNullOrEmpty(staticImageLoadingUrl) ?
                animatedGifLoadingUrl :
                staticImageLoadingUrl;
    }

    /**
     * This is primarily to figure out if animated gifs are used or not
     */
    private static boolean isImageStatic(String url) {
        // The match is case-sensitive: "a/b.gif" counts as animated, while "a/b.GIF" is treated as
        // static and goes to UIL.
        return !UrlUtils.removeTrailingSlash(url).endsWith(".gif");
    }

    public static boolean isUrlLoaded(ImageView imageView, String url) {
        // A null or empty url is never reported as loaded, even when the view has no recorded URL
        // and the lookup yields "".
        if(Strings.isNullOrEmpty(url)) {
            return false;
        }
        String loadingUrl = getLoadingUrl(imageView);

        return url.equalsIgnoreCase(loadingUrl);
    }

    public static void displayImage(final String url, final ImageView iconView, final PrireRoLoadingListener prireRoListener) {
        if(isImageStatic(url)) {
            imageLoader.displayImage(url, iconView, new NoBitmapFailingLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(prireRoListener == null) {
                        return;
                    }
                    prireRoListener.handleLoadingFailed(imageUri, (ImageView)view);
                }

                @Override
                public void onProperLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (prireRoListener == null) {
                        return;
                    }
                    // iconView is passed instead of the callback's view. The bitmap is non-null
                    // here because NoBitmapFailingLoadingListener sends null bitmaps to
                    // onLoadingFailed instead.
                    prireRoListener.handleLoadingComplete(imageUri, iconView, bitmap, null);
                }
            });
        }
        else {
            GifImageLoader.displayImage(url, iconView, new GifImageLoader.GifLoadingListener() {
                @Override
                public void onLoadingComplete(String gifUrl, ImageView imageView, GifAnimationDrawable gif) {
                    if (prireRoListener == null) {
                        return;
                    }
                    // For GIFs the bitmap argument is null, and the drawable carries the image.
                    prireRoListener.handleLoadingComplete(gifUrl, iconView, null, gif);
                }

                @Override
                public void onLoadingFailed(String gifUrl, ImageView imageView) {
                    if (prireRoListener == null) {
                        return;
                    }
                    prireRoListener.handleLoadingFailed(gifUrl, imageView);
                }
            });
        }

    }

    /**
     * Subclasses implement the two callbacks. Imager calls only the private handle methods, which
     * catch and log any Exception thrown by a callback so that it does not reach the loader.
     */
    public static abstract class PrireRoLoadingListener {
        public abstract void onLoadingFailed(String uri, ImageView view);
        public abstract void onLoadingComplete(String uri, ImageView view, Bitmap bitmap, GifAnimationDrawable gifDrawable);

        private void handleLoadingComplete(String uri, ImageView view, Bitmap bitmap, GifAnimationDrawable gifDrawable) {
            try {
                onLoadingComplete(uri, view, bitmap, gifDrawable);
            } catch(Exception e) {
                PrireRoLog.e(TAG, "Error at proccesing of source items", e);
            }
        }

        private void handleLoadingFailed(String uri, ImageView view) {
            try{
                onLoadingFailed(uri, view);
            } catch(Exception e) {
                PrireRoLog.e(TAG, "Error at proccesing fail of loading image",e);
            }
        }
    }
}
