// Stand-in for the PDF SDK's BitmapUtils, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** Bitmap helpers. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes the image at the uri when subscribed. */
    @NonNull
    public static Single<Bitmap> decodeBitmapAsync(@NonNull final Context context, @NonNull final Uri uri) {
        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("Could not open " + uri);
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        throw new IOException("Could not decode an image from " + uri);
                    }
                    return bitmap;
                }
            }
        });
    }
}
