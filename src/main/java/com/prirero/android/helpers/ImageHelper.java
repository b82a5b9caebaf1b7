package com.prirero.android.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.common.util.IOUtils;
import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.exception.BitmapDecoderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;

import timber.log.Timber;

public class ImageHelper {
    public static final  int MAX_IMAGE_DIMENSION  = 1200;
    public static final  int IMAGE_COMPRESSED_QUALITY = 60;

    /**
     * Sets aspect ratio of given img
     *
     * @param view        the view to be adjusted
     * @param aspectRatio given as a / b
     * @param viewWidth   px width of view
     */
    public static void applyImageAspectRatio(final View view, final double aspectRatio, final int viewWidth) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (aspectRatio != 0) {
            // The height is computed after the view's queued layout pass, so setLayoutParams below
            // runs first with the old height. The runnable then sets the params again so the new
            // height is laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Example: width 1080 with ratio 1.5 gives height 720. A result of zero or
                    // less leaves the existing height unchanged.
                    int calculatedHeight = (int) ((double) viewWidth / aspectRatio);
                    if (calculatedHeight > 0) {
                        params.height = calculatedHeight;
                        view.setLayoutParams(params);
                    }
                }
            });
        } else {
            // A zero ratio cannot be divided by, so the view falls back to sizing by its content.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setLayoutParams(params);
    }

    @WorkerThread
    public static ByteArrayOutputStream compressBitmap(@NonNull Bitmap bitmap) {
        final ByteArrayOutputStream compressedImageStream = new ByteArrayOutputStream();
        // Quality 60 of 100 trades image detail for a smaller upload payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSED_QUALITY, compressedImageStream);
        return compressedImageStream;
    }

    @WorkerThread
    public static Bitmap previewImageToBitmap(final byte[] previewImage, final int previewSizeWidth, final int previewSizeHeight) {
        final ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        // The preview bytes must be in NV21 layout and sized for the given width and height.
        // Passing null strides uses the default row strides for NV21.
        final YuvImage yuvImage = new YuvImage(previewImage, ImageFormat.NV21, previewSizeWidth, previewSizeHeight, null);
        // Quality 50 is used here, which is lower than IMAGE_COMPRESSED_QUALITY.
        yuvImage.compressToJpeg(new Rect(0, 0, previewSizeWidth, previewSizeHeight), 50, jpegStream);

        final byte[] byteArray = jpegStream.toByteArray();
        IOUtils.closeQuietly(jpegStream);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Reduces {@code bitmap} to maximum dimension and keeps proportions
     * @param bitmap Source bitmap
     * @return Bitmap reduced to maximum dimension and keeps proportions
     */
    public static Bitmap scaleBitmap(@NonNull Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap, "Bitmap to scale is NULL!");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width over height. Example: 3000x2000 gives 1.5, and 2000x3000 gives about 0.667.
        double proportion = (double) width / (double) height;
        int newWidth;
        int newHeight;
        // The longer side becomes MAX_IMAGE_DIMENSION. 3000x2000 becomes 1200x800, and 2000x3000
        // becomes 800x1200. Images smaller than 1200 are scaled up as well, since no check limits
        // this to shrinking.
        if (height > width) {
            newWidth = (int) (MAX_IMAGE_DIMENSION * proportion);
            newHeight = MAX_IMAGE_DIMENSION;
        } else {
            newWidth = MAX_IMAGE_DIMENSION;
            newHeight = (int) (MAX_IMAGE_DIMENSION / proportion);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Loads a bitmap from MediaStore, applies its rotation and optionally scales it to a max resolution (MAX_IMAGE_DIMENSION)
     *
     * @param resolver URI resolver
     * @param uri path to media
     * @param scaleBitmap compress bitmap to a max resolution (MAX_IMAGE_DIMENSION)
     * @return decoded bitmap
     */
    public static Bitmap getImageFromUri(@NonNull final ContentResolver resolver, @NonNull final Uri uri, boolean scaleBitmap) throws BitmapDecoderException {
        if (uri.getPath() == null) {
            throw new NullPointerException("URI Path should not be null");
        }

        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            throw new BitmapDecoderException(uri.toString());
        }

        final Matrix matrix = new Matrix();
        // The rotation is read from the original uri, so it stays valid even after scaling
        // replaces the bitmap.
        final int angle = getImageRotation(uri);
        matrix.preRotate(angle);
        if (scaleBitmap) {
            bitmap = scaleBitmap(bitmap);
        }
        // The matrix applies the rotation while copying. For 90 or 270 degrees, the output's width
        // and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Tries to get EXIF metadata from {@code uri} and provides orientation in degrees.
     * If fails, it will try to get rotation data from MediaStore.
     * If everything fails, it will return 0.
     * @param uri {@link Uri} of image or any other resource pointing to media.
     * @return orientation in degrees
     */
    public static int getImageRotation(Uri uri) {
        try {
            // Each EXIF read closes its stream, so the second call opens a fresh one. A result of
            // -1 means no orientation tag was found.
            if (getImageRotation(PrireRoApplication.getInstance().getContentResolver().openInputStream(uri)) > -1) {
                return getImageRotation(PrireRoApplication.getInstance().getContentResolver().openInputStream(uri));
            } else {
                return getRotationFromMediaStore(PrireRoApplication.getInstance(), uri);
            }
        } catch (FileNotFoundException e) {
            // Return default rotation
            return 0;
        }
    }

    /**
     * Reads the EXIF orientation from the stream and closes it.
     * @return orientation in degrees, 0 if reading failed, -1 if no orientation tag was found
     */
    public static int getImageRotation(final InputStream imageInputStream) {
        // -1 tells the caller no tag was present, so it should fall back to MediaStore.
        int angle = -1;
        try {
            // Read out EXIF data
            ExifInterface exif = new ExifInterface(imageInputStream);
            // Parse Tag_Orientation
            int orientationTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            // If a tag was found then write it out
            if (orientationTag != 0) {
                angle = exifToDegrees(orientationTag);
            }
        } catch (IOException e) {
            // Return default rotation
            angle = 0;
        } finally {
            // The stream is always closed here, whatever the outcome.
            if (imageInputStream != null){
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return angle;
    }

    /**
     * If EXIF data is not found for given {@code uri} we have to use {@link MediaStore} query to get
     * orientation value information
     */
    private static int getRotationFromMediaStore(Context context, Uri uri) {
        // Can return 0, 90, 180 or 270
        final String[] imageColumns ={MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor imageCursor = context.getContentResolver().query(uri, imageColumns, null, null, null);

        if (imageCursor == null){
            return 0;
        }
        // Without a row or an orientation column, 0 is returned. The cursor is not
        // closed here.
        final int orientationIndex = imageCursor.getColumnIndex(imageColumns[1]);
        if (!imageCursor.moveToFirst() || orientationIndex < 0) {
            return 0;
        }
        return imageCursor.getInt(orientationIndex);
    }


    /**
     * Converts exif orientation flag to degrees
     *
     * @param exifOrientation the orientation flag
     * @return orientation in 0-360 degrees
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Mirrored and transposed orientations, as well as unknown values, all map to 0.
        return 0;
    }

    /**
     * Transforms {@link Bitmap} into {@link ByteArrayInputStream}
     *
     * @param bitmap {@link Bitmap}
     * @return {@link ByteArrayInputStream}
     */
    public static ByteArrayInputStream transformBitmapIntoByteArrayInputStream(@NonNull Bitmap bitmap) {
        // Copies raw pixel bytes, not an encoded image format. The buffer holds rowBytes times
        // height bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight()); //Create a new buffer
        bitmap.copyPixelsToBuffer(buffer); //Move the byte data to the buffer
        byte[] imageBytes = buffer.array();
        return new ByteArrayInputStream(imageBytes);
    }

    /**
     * Helper for ImageLoader hiding {@link View} which failed to load its image ImageLoader.
     * Prevents user to see messy borders indicating there is supposed to be an image.
     *
     * @return listener
     */
    public static ImageLoadingListener getHideOnFailImageListener() {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View imageAware) {

            }

            @Override
            public void onLoadingFailed(String s, View imageAware, FailReason failReason) {
                // Hides the view entirely, so the layout collapses the space it took.
                imageAware.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View imageAware, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View imageAware) {

            }
        };
    }

    /**
     * Use when Uri is {@link Uri} representation of full URL string. URL can be external, irrelevant to current event context.
     *
     * Loads image into {@link ImageView} invoking {@link ImageLoader} if {@link String} is proper {@link Uri}
     * representation of URL.
     *
     * @param uri      full or partial Uri of URL
     * @param imageView {@link ImageView} to load image in
     */
    public static void loadImage(String uri, final ImageView imageView) {
        String fullUri = uri;

        try {
            // If the uri is relative, prepend the event database url
            if (!uri.contains("://") && uri.charAt(0) != '/') {
                fullUri = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder()
                        .toUrlString()
                        .concat("/" + uri);
            }
        } catch (CharacterCodingException e) {
            Timber.w(e);
            return;
        }

        // The image is loaded without being bound to the view. A failure or cancel leaves the
        // view's current image as it is.
        ImageLoader.getInstance().loadImage(fullUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String source, final View anyView) {

            }

            @Override
            public void onLoadingFailed(final String source, final View anyView, final FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(final String source, final View anyView, final Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(final String source, final View anyView) {

            }
        });
    }

    /**
     * Captures the root view of the given view as a bitmap
     * @param selector view whose root view is captured
     * @return bitmap screenshot of the root view
     */
    public static Bitmap createBitmapFromView(View selector) {
        View view = selector.getRootView();
        // The drawing cache must be enabled to read it. The copy is made before it is disabled,
        // because disabling releases the cache.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
