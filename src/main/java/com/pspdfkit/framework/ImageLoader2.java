package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image utilities for loading and re-encoding images from URIs.
 */
public final class ImageLoader2 {
  @NonNull
  public static EncodedImage loadEncodedImage(@NonNull final Context context, @NonNull final Uri uri)
      throws IOException {
    // Determine the size of the actual image, so we can decide based on that whether to reencode
    // or return the raw image data.
    final ImageInfo imageInfo = ImageInfo.fromUri(context, uri);
    final int bitmapWidth = imageInfo.width;
    final int bitmapHeight = imageInfo.height;
    // Images larger than 2048 px on either side are re-encoded at a smaller size.
    final int imageWidth = Math.min(2048, bitmapWidth);
    final int imageHeight = Math.min(2048, bitmapHeight);

    final byte[] bytes;
    final int width;
    final int height;

    // Raw bytes are returned only for JPEGs within the size limit with normal orientation;
    // anything else is re-encoded.
    if ("image/jpeg".equals(imageInfo.mimeType)
            && imageWidth == bitmapWidth
            && imageHeight == bitmapHeight
            && imageInfo.orientation == ExifInterface.ORIENTATION_NORMAL) {
      // If the image has the appropriate type and can be directly
      // streamed without reencoding, return it as such.
      final InputStream imageStream = context.getContentResolver().openInputStream(uri);
      if (imageStream == null) {
        throw new IOException("Could not open image input stream: " + uri);
      }

      width = bitmapWidth;
      height = bitmapHeight;

      // If reading throws, the stream is not closed here.
      bytes = AssetFiles.readFully(imageStream);

      imageStream.close();
    } else {
      // Slow path: reencode the image as JPEG.

      final Bitmap bitmap = decodeBitmap(context, uri, imageInfo);

      width = bitmap.getWidth();
      height = bitmap.getHeight();

      final ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Quality 99 keeps re-encoding loss minimal.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 99, output);
      // The bitmap is recycled after compression since only the encoded bytes are returned.
      bitmap.recycle();

      bytes = output.toByteArray();
    }
    return new EncodedImage(bytes, width, height);
  }

  /**
   * Decodes a bitmap from a given URI. The resulting bitmap will be at most 2048x2048 and will be rotated so that it
   * appears upright, i.e. it won't have an EXIF orientation applied.
   *
   * @param context The application's context.
   * @param uri     A URI which contains the image data.
   * @return A bitmap that contains the given image.
   * @throws IOException If the image cannot be opened or decoded.
   */
  @NonNull
  public static Bitmap decodeBitmap(@NonNull final Context context, @NonNull final Uri uri,
      @Nullable ImageInfo imageInfo) throws IOException {

    if (imageInfo == null) {
      imageInfo = ImageInfo.fromUri(context, uri);
    }
    final int bitmapWidth = imageInfo.width;
    final int bitmapHeight = imageInfo.height;
    final int imageWidth = Math.min(2048, bitmapWidth);
    final int imageHeight = Math.min(2048, bitmapHeight);

    // Decode the image.
    Bitmap bitmap;
    try (InputStream stream = AssetFiles.openInputStream(context, uri)) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The sample size is derived from the ratio between the image size and the target size.
      final float ratioX = (float) Math.ceil((float) bitmapWidth / imageWidth);
      final float ratioY = (float) Math.ceil((float) bitmapHeight / imageHeight);
      options.inSampleSize = MathUtils.nextPowerOfTwo((int) Math.max(ratioX, ratioY));
      bitmap = BitmapFactory.decodeStream(stream, null, options);
    } catch (IOException e) {
      throw new IOException("Could not open image input stream: " + uri, e);
    }

    if (bitmap == null) {
      throw new IOException("Could not decode bitmap: " + uri);
    }

    // Resize the bitmap.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // Sampling is coarse, so the decoded bitmap may still exceed the limit and is scaled further
    // below.
    int w = Math.min(width, imageWidth);
    int h = Math.min(height, imageHeight);

    if (width != w || height != h) {
      final Matrix matrix = new Matrix();
      // CENTER keeps the aspect ratio, so the result fits within w by h.
      matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
      // Orientation is added after scaling so both apply in one createBitmap.
      applyExifOrientation(matrix, imageInfo.orientation);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    } else if (imageInfo.orientation != ExifInterface.ORIENTATION_UNDEFINED) {
      // Apply the orientation even if we don't need to scale the image.
      final Matrix matrix = new Matrix();
      applyExifOrientation(matrix, imageInfo.orientation);
      // ORIENTATION_NORMAL also reaches here; the matrix then stays identity.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    return bitmap;
  }

  /** Apply the EXIF orientation to a bitmap matrix. */
  private static void applyExifOrientation(@NonNull final Matrix matrix, final int orientation) {
    switch (orientation) {
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        // Unknown or normal orientation values fall through with no change to the matrix.
        matrix.postScale(-1f, 1f);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        matrix.postScale(1f, -1f);
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.postRotate(90f);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.postRotate(180f);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        matrix.postRotate(270f);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE: {
        matrix.postRotate(90f);
        matrix.postScale(-1f, 1f);
        break;
      }
      case ExifInterface.ORIENTATION_TRANSVERSE: {
        matrix.postRotate(270f);
        matrix.postScale(-1f, 1f);
        break;
      }
    }
  }
}
