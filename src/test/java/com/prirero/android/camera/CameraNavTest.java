/*
 * Drives a camera nav, built in the test rather than read from the seed, on a simulated device
 * with one back camera. The test opens the nav, grants the camera permission it asks for, and
 * waits for the preview and its crosshairs. It then presses the shutter and feeds a gray 640x480
 * JPEG through the callbacks the app handed to the camera. It checks that photo_taken shows an
 * alert, that the shown photo is cropped to 4x3, and that photo_edited writes savedphoto.jpg.
 */
package com.prirero.android.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.pdf.SeedEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera nav takes a photo with the device's back camera, crops it to the crosshairs and runs
 * the nav's photo_taken and photo_edited events.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraNavTest {

    /**
     * In this nav, ds allows only the back camera and starts on the camera. The editing section
     * crops to a 4x3 box over a translucent background with no padding. The on list wires
     * photo_taken to an alert and photo_edited to savephoto.
     */
    private static Map<String, Object> cameraNav() {
        Map<String, Object> camera = new HashMap<>();
        camera.put("enabled", true);
        camera.put("allowed", Collections.singletonList("back"));
        Map<String, Object> ds = new HashMap<>();
        ds.put("default", "camera");
        ds.put("camera", camera);
        Map<String, Object> cropping = new HashMap<>();
        cropping.put("aspect_ratio", "4x3");
        cropping.put("background_color", "#99000000");
        Map<String, Object> padding = new HashMap<>();
        padding.put("horizontal", 0);
        padding.put("vertical", 0);
        cropping.put("padding", padding);
        Map<String, Object> taken = new HashMap<>();
        taken.put("event", "photo_taken");
        taken.put("target", "prirero://alert?{\"title\":\"Photo taken\",\"message\":\"Hold still\"}");
        Map<String, Object> edited = new HashMap<>();
        edited.put("event", "photo_edited");
        // savephoto asks for a 200x150 image fitted to that size, but the test only checks that a
        // decodable file appears, not its dimensions.
        edited.put("target", "prirero://savephoto?{\"preferred_size\":\"200x150\",\"mode\":\"fit\"}");
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_camera");
        nav.put("navtype", "camera_nav");
        nav.put("title", "Photo");
        nav.put("ds", ds);
        nav.put("editing", Collections.singletonMap("cropping", cropping));
        nav.put("on", Arrays.asList(taken, edited));
        return nav;
    }

    /** A JPEG as the camera's sensor delivers it: landscape, 640x480. */
    private static byte[] jpeg() {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void takeACroppedPhotoAndUseIt() throws Exception {
        // The device: one back camera, mounted a quarter turn to the display as on phones.
        Application app = ApplicationProvider.getApplicationContext();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers the camera for the android.hardware.Camera API, and the next step adds the
        // same id, "0", to CameraManager, so either API finds exactly one camera.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Without this feature flag the package manager reports that the device has no camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // Opening runs inside onActivity so that it happens on the main thread, where fragment
            // transactions run.
            scenario.onActivity(a -> SeedEvent.openNav(cameraNav()));
            CameraNavUi ui = AppHarness.waitFor(scenario, 10, "the camera screen", a -> {
                CameraNavUi found = (CameraNavUi) a.getSupportFragmentManager().findFragmentByTag("nav_camera");
                // The fragment can be found before its view is created, and the lookups below need
                // getView() to be non-null.
                return found != null && found.getView() != null ? found : null;
            });
            // On first use the app asks for the camera, and the user allows it.
            ShadowActivity.PermissionsRequest asked = AppHarness.waitFor(scenario, 5, "the camera permission asked",
                    a -> shadowOf(a).getLastRequestedPermission() != null && Arrays.asList(shadowOf(a)
                            .getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA)
                            ? shadowOf(a).getLastRequestedPermission() : null);
            scenario.onActivity(a -> {
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
                // The permission is granted on the application before the result is delivered, so
                // any check made while handling the result finds it granted.
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            });
            CameraPreview preview = AppHarness.waitFor(scenario, 30, "the camera preview", a -> {
                View first = ((ViewGroup) ui.getView().findViewById(R.id.camera_container)).getChildAt(0);
                // The preview counts as ready only once it is the first child of camera_container
                // and its camera field is set. That camera is used below to fire the shutter.
                return first instanceof CameraPreview && ((CameraPreview) first).camera != null ? (CameraPreview) first : null;
            });
            // Robolectric renders no frames: the display draws the crosshairs over the preview.
            Rect box = AppHarness.waitFor(scenario, 5, "the crosshairs", a -> {
                View crosshairs = ui.getView().findViewById(R.id.camera_crosshairs);
                // A bitmap of width or height 0 cannot be created, so drawing waits until layout
                // has given the crosshairs a size.
                if (crosshairs.getWidth() > 0 && crosshairs.getHeight() > 0) {
                    crosshairs.draw(new Canvas(Bitmap.createBitmap(crosshairs.getWidth(), crosshairs.getHeight(),
                            Bitmap.Config.ARGB_8888)));
                }
                return ui.getPaxCrossHairsViewCroppingCoordinates();
            });
            // The ratio is cross-multiplied so that the integer sizes compare exactly: a box 400
            // wide and 300 high gives 1200 on both sides.
            assertEquals(3 * box.width(), 4 * box.height());

            scenario.onActivity(a -> ui.getView().findViewById(R.id.shutter_button).performClick());
            Camera camera = preview.camera;
            // The JPEG callback field turns non-null once the app has asked the camera for a
            // picture, which the shutter click sets off.
            AppHarness.waitFor(scenario, 5, "the picture asked for",
                    a -> ReflectionHelpers.getField(camera, "mJpegCallback"));
            // The camera fires its shutter, then hands the JPEG to the app, as the device does.
            scenario.onActivity(a -> {
                ReflectionHelpers.<Camera.ShutterCallback>getField(camera, "mShutterCallback").onShutter();
                ReflectionHelpers.<Camera.PictureCallback>getField(camera, "mJpegCallback").onPictureTaken(jpeg(), camera);
            });
            // The target of photo_taken is an alert, so an alert_dialog fragment shows that the
            // event ran.
            AppHarness.waitFor(scenario, 5, "the photo_taken alert",
                    a -> a.getSupportFragmentManager().findFragmentByTag("alert_dialog"));
            ImageView photo = ui.getView().findViewById(R.id.tmp_photo);
            // The size of the bitmap in tmp_photo reflects the crop once the app shows the
            // processed photo there.
            Bitmap shown = AppHarness.waitFor(scenario, 10, "the photo shown", a -> photo.getVisibility() == View.VISIBLE
                    && photo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null);
            // Turned upright and cropped to what the 4x3 crosshairs framed: 4 wide to 3 high.
            assertEquals(4.0 / 3, (double) shown.getWidth() / shown.getHeight(), 0.02);

            scenario.onActivity(a -> ui.getView().findViewById(R.id.done_button).performClick());
            // This is where the check expects savephoto to write: savedphoto.jpg in the app's
            // external pictures directory.
            File saved = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "savedphoto.jpg");
            // The photo_edited event saves the photo (savephoto, into the event's photo_filepath).
            AppHarness.waitFor(scenario, 10, "the photo_edited event", a -> {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Only the header is decoded, so the size is read without loading pixels, and
                // outWidth stays non-positive until a readable image is there.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(saved.getPath(), bounds);
                return bounds.outWidth > 0 ? bounds : null;
            });
        }
    }
}
