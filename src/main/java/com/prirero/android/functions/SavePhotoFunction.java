/*
 * Reads the picture profile_photo.jpg from the app's external pictures folder, resizes it per the
 * preferred_size and mode parameters, and writes it as savedphoto.jpg in the same folder. A first
 * decode reads only the dimensions to choose a sampling factor, and a second decode loads the
 * pixels. A Matrix then scales the image to fill or fit, while any other mode cuts a top-left
 * region of the preferred size, which the decoded bitmap must be large enough to hold. Every
 * failure, from a missing parameter to an unreadable file, is caught and logged.
 */
package com.prirero.android.functions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class SavePhotoFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment frg) {
        try {
            File picturesDir = frg.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File destination = new File(picturesDir, "profile_photo.jpg");
            final String filePath = destination.getAbsolutePath();

            Map<String, Object> params = getParameters();
            String preferredSize = (String) params.get("preferred_size");
            // preferred_size is WIDTHxHEIGHT, e.g. "300x200" gives 300 and 200. A missing part or
            // non-number throws and is logged.
            String[] sizePart = preferredSize.split("x");
            int preferredWidth = Integer.parseInt(sizePart[0]);
            int preferredHeight = Integer.parseInt(sizePart[1]);
            String mode = (String) params.get("mode");

            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            BitmapFactory.decodeFile(filePath, boundsOptions);
            //Find the correct scale value
            int scale = Math.min(boundsOptions.outWidth / preferredWidth, boundsOptions.outHeight / preferredHeight);

            // Example: 1600x1200 with a preferred size of 300x200 gives min(5, 6) = 5, then
            // ceil(log2 5) = 3 as inSampleSize. A ratio of 1 or less keeps the full size.
            if (scale > 1) {
                scale = (int) Math.ceil(Math.log10(scale) / Math.log10(2));
                decodeOptions.inSampleSize = scale;
            } else {
                decodeOptions.inSampleSize = 1;
            }
            decodeOptions.inPurgeable = true;
            decodeOptions.inTempStorage = new byte[16 * 1024];

            Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
            Bitmap decodedImage;

            float scaleX = (float) preferredWidth / bitmap.getWidth();
            float scaleY = (float) preferredHeight / bitmap.getHeight();

            Matrix matrix = new Matrix();

            if ("fill".equals(mode)) {
                // Separate x and y factors give exactly the preferred size, stretching the image
                // when its aspect ratio differs.
                matrix.preScale(scaleX, scaleY);
                decodedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);
            } else if ("fit".equals(mode)) {
                // Fit applies the smaller factor to both axes, so the whole image fits inside the
                // box. Example: 600x400 into 300x300 gives factors 0.5 and 0.75, uses 0.5, and
                // produces 300x200.
                if (scaleX > scaleY) {
                    matrix.preScale(scaleY, scaleY);
                } else {
                    matrix.preScale(scaleX, scaleX);
                }
                decodedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);
            } else {
                // crop to the preferred size
                decodedImage = Bitmap.createBitmap(bitmap, 0, 0, preferredWidth, preferredHeight,
                        null, false);
            }
            File outpFile = new File(picturesDir, "savedphoto.jpg");
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(outpFile);
            // Quality 100 is the JPEG maximum, and because the stream was opened without append,
            // each run replaces the previous file.
            decodedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {
            PrireRoLog.e(TAG, "Failed to save photo", e);
        }
    }
}
