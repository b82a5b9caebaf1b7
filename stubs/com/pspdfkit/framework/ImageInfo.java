// Stand-in for the PDF SDK's ImageInfo, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/** Size, type and EXIF orientation of an image, read without decoding it. */
public final class ImageInfo {
    public final int width;
    public final int height;
    @Nullable public final String mimeType;
    public final int orientation;

    private ImageInfo(int width, int height, @Nullable String mimeType, int orientation) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.orientation = orientation;
    }

    @NonNull
    public static ImageInfo fromUri(@NonNull Context context, @NonNull Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = AssetFiles.openInputStream(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if ("image/jpeg".equals(options.outMimeType)) {
            try (InputStream in = AssetFiles.openInputStream(context, uri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException ignored) {
                // No EXIF data: orientation stays undefined.
            }
        }
        return new ImageInfo(options.outWidth, options.outHeight, options.outMimeType, orientation);
    }
}
