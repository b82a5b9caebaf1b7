/*
 * Takes a photo through the feed camera without a real sensor: the test taps capture, hands a grey
 * JPEG straight to the callback the app registered on the camera, accepts the shot and posts it.
 * The stored post's attachment must be a JPEG whose data path names an existing file.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * A new feed post takes a photo with the feed camera, shows it as a preview and sends it with the
 * Post action to its script.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPhotoPostTest {

    @Test
    public void takeAPhotoWithTheFeedCameraAndPostIt() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            View nav = FeedPost.openPostNav(scenario);
            DialogFragment camera = FeedPost.openCamera(scenario, nav);
            // Reads the dialog's private camera field by reflection, so the test can reach the
            // callback the app hands to that camera.
            Camera device = ReflectionHelpers.getField(camera, "camera");
            camera.getView().findViewById(R.id.btnCapture).performClick();
            // Polls the Camera's mJpegCallback field until it is non-null, which shows that the
            // capture tap got as far as asking for a picture.
            AppHarness.waitFor(scenario, 5, "the picture asked for", a -> ReflectionHelpers.getField(device, "mJpegCallback"));
            // The camera hands the JPEG to the app.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Calls that callback on the main thread with the 640x480 grey frame compressed at
            // quality 90, as the device would once the picture is taken.
            scenario.onActivity(a -> ReflectionHelpers.<Camera.PictureCallback>getField(device, "mJpegCallback")
                    .onPictureTaken(jpeg.toByteArray(), device));
            View accept = camera.getView().findViewById(R.id.btnAcceptPreview);
            // The accept button is tapped only after it has a click listener, which marks the
            // photo as shown.
            AppHarness.waitFor(scenario, 10, "the photo shown", a -> accept.hasOnClickListeners() ? a : null);
            accept.performClick();
            AppHarness.waitFor(scenario, 10, "the attachment preview",
                    a -> nav.findViewById(R.id.llPreview).getVisibility() == View.VISIBLE ? a : null);

            Map<?, ?> attachment = (Map<?, ?>) FeedPost.post(scenario);
            assertEquals("image/jpeg", attachment.get("content_type"));
            assertEquals(true, new File((String) attachment.get("data")).isFile());
        }
    }
}
