/*
 * Loads an animated GIF for an ImageView on a background task and shows it once it decodes.
 * displayImage starts one task per call and records both the task and its URL against the view in
 * two static maps with weak ImageView keys. cancelDisplayTask uses the first map to stop a pending
 * task, and getLoadingUriForView uses the second to report the URL the view was last asked to
 * show. A failure clears the recorded URL, while a success leaves it in place.
 */
package com.prirero.android.ui.elements.gif;

import android.widget.ImageView;

import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public final class GifImageLoader {
    protected static final String TAG = GifImageLoader.class.getSimpleName();
    private static WeakHashMap<ImageView, AsyncTask<Void, Void, GifAnimationDrawable>> ImageViewsWithLoadingTasks = new WeakHashMap<ImageView, AsyncTask<Void, Void, GifAnimationDrawable>>();
    private static WeakHashMap<ImageView, String> ImageViewsWithGifs = new WeakHashMap<ImageView, String>();

    private GifImageLoader(){
        //not for instantiating
    }

    public static void cancelDisplayTask(ImageView view) {
        // Removing the task means a second cancel for the same view finds nothing, and the URL
        // recorded in ImageViewsWithGifs is left as it was.
        AsyncTask<Void, Void, GifAnimationDrawable> task = ImageViewsWithLoadingTasks.remove(view);
        if(task != null) {
            task.cancel(true);
        }
    }

    public static String getLoadingUriForView(ImageView view) {
        // Returns "" rather than null when no URL is recorded, so callers can compare the result
        // directly.
        return Strings.nullToEmpty(ImageViewsWithGifs.get(view));
    }

    public static interface GifLoadingListener {
        public void onLoadingComplete(String gifUrl, ImageView imageView, GifAnimationDrawable gif);
        public void onLoadingFailed(String gifUrl, ImageView imageView);
    }

    public static void displayImage(String gifUrl, ImageView imageView) {
        displayImage(gifUrl, imageView, null);
    }

    private static InputStream getInputStream(String url) throws IOException {
        return new UrlLoader(url).getInputStream();
    }

    public static void displayImage(final String gifUrl, final ImageView imageView, final GifLoadingListener listener) {
        AsyncTask<Void, Void, GifAnimationDrawable> task = new AsyncTask<Void, Void, GifAnimationDrawable>() {
            @Override
            protected GifAnimationDrawable doInBackground(Void... zeroes) throws IOException {
                InputStream inputStream = getInputStream(gifUrl);
                GifAnimationDrawable gif = new GifAnimationDrawable(inputStream, true);
                // An undecodable stream is never returned to onSuccess; it becomes an IOException
                // instead.
                if (gif.isDecoded()) {
                    return gif;
                }
                throw new IOException("Unable to decode gif image");
            }

            @Override
            protected void onSuccess(GifAnimationDrawable gif) {
                imageView.setImageDrawable(gif);
                // Passing restart as true starts the animation from its first frame.
                gif.setVisible(true, true);
                if (listener != null) {
                    listener.onLoadingComplete(gifUrl, imageView, gif);
                }
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to load gif image from url: "+gifUrl, t);
                // Clearing the URL makes getLoadingUriForView return "" for this view. A cancelled
                // task still logs and clears but does not notify the listener.
                ImageViewsWithGifs.remove(imageView);
                if(isCancelled()) {
                    return;
                }
                if (listener != null) {
                    listener.onLoadingFailed(gifUrl, imageView);
                }
            }
        };
        task.execute();
        // A later call for the same view overwrites both entries without cancelling the earlier
        // task.
        ImageViewsWithLoadingTasks.put(imageView, task);
        ImageViewsWithGifs.put(imageView, gifUrl);
    }
}
