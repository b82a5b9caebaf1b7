package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * A new feed post takes a photo with the feed camera, shows it as a preview and sends it with the
 * Post action to its script.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPhotoPostTest {

    @Test
    public void takeAPhotoWithTheFeedCameraAndPostIt() throws Exception {
        // The device: one back camera, mounted a quarter turn to the display as on phones.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 640, 480, 2000000, 30, 2, 128000, 2, 44100));
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            View nav = FeedPost.openPostNav(scenario);
            nav.findViewById(R.id.rlCamera).performClick();
            DialogFragment camera = AppHarness.waitFor(scenario, 10, "the feed camera", a -> {
                DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FeedCameraDialog");
                return d != null && d.getView() != null ? d : null;
            });
            // The display hands its surface to the preview, as the device does once the view is laid out.
            SurfaceView preview = camera.getView().findViewById(R.id.cameraView);
            SurfaceHolder fake = shadowOf(preview).getFakeSurfaceHolder();
            Surface surface = new Surface(new SurfaceTexture(false));
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) ->
                            "getSurface".equals(method.getName()) ? surface : method.invoke(fake, args));
            scenario.onActivity(a -> {
                for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) fake).getCallbacks()) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
                }
            });
            Camera device = ReflectionHelpers.getField(camera, "camera");
            camera.getView().findViewById(R.id.btnCapture).performClick();
            AppHarness.waitFor(scenario, 5, "the picture asked for", a -> ReflectionHelpers.getField(device, "mJpegCallback"));
            // The camera hands the JPEG to the app.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            scenario.onActivity(a -> ReflectionHelpers.<Camera.PictureCallback>getField(device, "mJpegCallback")
                    .onPictureTaken(jpeg.toByteArray(), device));
            View accept = camera.getView().findViewById(R.id.btnAcceptPreview);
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
