/*
 * Runs PhotoProcessor on a generated gray JPEG and on a content-uri photo, and checks the size of
 * the resulting bitmap. The processor reports through a callback, which the helper turns into a
 * blocking call. It polls a shared reference while idling the main looper, and fails unless a
 * bitmap arrives within ten seconds. The crop checks compare bitmap sizes with the crosshair box
 * passed in.
 */
package com.prirero.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.camera.task.PhotoProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The crop bounds of a photo taken with the back camera, seen in a landscape preview of the
 * sensor's size: the crop is the crosshairs' box; a box outside the photo keeps the whole photo. A
 * photo from the library with cropping off is kept whole.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest {

    /**
     * A 640 by 480 gray frame, the same size as the dimensions passed to PhotoProcessor, encoded
     * at quality 90.
     */
    private static byte[] jpeg() {
        Bitmap sensor = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        sensor.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sensor.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private static Bitmap take(Rect crosshairs) throws InterruptedException {
        // A camera shot: no uri, the JPEG bytes, and cropping on.
        return process(null, jpeg(), true, crosshairs);
    }

    private static Bitmap process(Uri uri, byte[] bytes, boolean cropping, Rect crosshairs) throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        // Holds either the Bitmap from onPhotoProcessorSuccess or the Throwable from
        // onPhotoProcessorError; it stays null until one of them is called.
        AtomicReference<Object> result = new AtomicReference<>();
        new PhotoProcessor(context, new File(context.getCacheDir(), "photo.jpg"), uri,
                new PhotoProcessor.PhotoProcessorCallback() {
                    @Override
                    public void onPhotoProcessorSuccess(@NonNull Bitmap photo) {
                        result.set(photo);
                    }

                    @Override
                    public void onPhotoProcessorError(@NonNull Throwable error) {
                        result.set(error);
                    }
                }, bytes, cropping, 0, false, 640, 480, crosshairs, 480, 640).execute();
        long end = System.currentTimeMillis() + 10_000;
        // Idling the main looper on each pass lets the callback run if it was posted there, and
        // the 20 ms sleep leaves time for background work.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!(result.get() instanceof Bitmap)) {
            // Covers both an error result and a timeout, which leaves the reference null.
            fail("no photo: " + result.get());
        }
        return (Bitmap) result.get();
    }

    @Test
    public void theCropIsTheCrosshairsBoxAndABoxOutsideKeepsThePhoto() throws Exception {
        // A 4x3 box of 480 by 360 in the middle of the preview.
        Bitmap cropped = take(new Rect(80, 60, 560, 420));
        // The box spans 560 − 80 = 480 by 420 − 60 = 360, so the crop is exactly the box.
        assertEquals(480, cropped.getWidth());
        assertEquals(360, cropped.getHeight());

        // This box reaches x = 880 and y = 660, past the 640 by 480 photo, so the photo is kept at
        // full size.
        Bitmap whole = take(new Rect(400, 300, 880, 660));
        assertEquals(640, whole.getWidth());
        assertEquals(480, whole.getHeight());
    }

    @Test
    public void aLibraryPhotoWithCroppingOffIsKeptWhole() throws Exception {
        // The gallery hands the photo over as a content uri.
        Context context = ApplicationProvider.getApplicationContext();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        byte[] jpeg = jpeg();
        // The content resolver opens the picked uri as a fresh stream over the same JPEG bytes on
        // each call.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        // No bytes, cropping off and no crosshairs: the photo is read through the uri alone.
        Bitmap photo = process(picked, null, false, null);
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
    }
}
