package com.prirero.android.feed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.common.collect.Lists;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The seed's new-post screen (nav_feed_post, a blocks_nav whose attachment block takes a photo or a
 * video) as a user opens it and posts, with the device's media store.
 */
final class FeedPost {

    private FeedPost() {
    }

    /** The device's media store: keeps what the app inserts, answers its data column and serves its files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Ids are 1-based list positions: the nth insert gets id n, and data() subtracts one. Rows
         * are never removed, so ids stay stable.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // Each row's content is served from the file in its DATA column, opened only when
            // read. A file missing at that point fails the test.
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(data(row));
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return row;
        }

        private String data(Uri uri) {
            // Works only for a Uri returned by insert. Any other id fails the parse or the list
            // index.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers one row with only DATA, whatever projection, selection or order
            // is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{data(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Any URI with a "video" path segment is typed MP4, and every other URI is typed JPEG.
            return uri.getPathSegments().contains("video") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted, and 0 rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the new-post screen from the event's home on the device; returns its view. */
    static View openPostNav(ActivityScenario<PrireRoActivity> scenario) {
        // The device: one back camera, mounted a quarter turn to the display as on phones; its
        // storage mounted; the user has allowed the camera, the microphone and the storage.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // This is the QUALITY_HIGH profile of camera 0, with a 640x480 video size. The other
        // arguments are passed to createProfile as given.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 640, 480, 2000000, 30, 2, 128000, 2, 44100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under MediaStore.AUTHORITY so the app's inserts and queries against the media
        // store land in MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        View nav = AppHarness.openNav(scenario, "nav_feed_post").getView();
        // rlCamera belongs to the attachment block. Its presence means the block has rendered.
        return AppHarness.waitFor(scenario, 10, "the post screen", a -> nav.findViewById(R.id.rlCamera) == null ? null : nav);
    }

    /**
     * A 5-second 320x240 clip in {@code file}, as the device's media retriever reads it from the
     * file and these other sources; its middle frame from the file.
     */
    static void clip(File file, DataSource... others) throws IOException {
        // A 12-byte file. The retriever metadata below, not these bytes, gives its duration and
        // size.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        DataSource source = DataSource.toDataSource(file.getPath());
        // Each source gets the same metadata, so any of them reads as 5000 ms and 320x240.
        for (DataSource each : Lists.asList(source, others)) {
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(each, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        }
        // Only the file gets a frame, at 2,500,000 µs, the middle of the 5000 ms.
        ShadowMediaMetadataRetriever.addFrame(source, 2_500_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** Taps Post in the toolbar and returns the attachment of the post the script stored. */
    static Object post(ActivityScenario<PrireRoActivity> scenario) {
        scenario.onActivity(a -> {
            Toolbar toolbar = a.findViewById(R.id.main_toolbar);
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                // Items are matched by title, not id, and every item titled Post is triggered.
                if ("Post".contentEquals(toolbar.getMenu().getItem(i).getTitle())) {
                    toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0);
                }
            }
        });
        return AppHarness.waitFor(scenario, 10, "the post stored", a -> {
            // Posts are matched by the post_topic1_ id prefix. Null keeps waiting, and so does a
            // post stored without an attachment.
            Map<String, Object> post = AppHarness.eventDoc(d -> ((String) d.get("_id")).startsWith("post_topic1_"));
            return post == null ? null : post.get("attachment");
        });
    }

    /**
     * Opens the feed camera from the attachment block and hands the display's surface to its
     * preview, as the device does once the view is laid out.
     */
    static DialogFragment openCamera(ActivityScenario<PrireRoActivity> scenario, View nav) {
        nav.findViewById(R.id.rlCamera).performClick();
        DialogFragment camera = AppHarness.waitFor(scenario, 10, "the feed camera", a -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FeedCameraDialog");
            return d != null && d.getView() != null ? d : null;
        });
        // The display hands its surface to the preview, as the device does once the view is laid out.
        SurfaceView preview = camera.getView().findViewById(R.id.cameraView);
        SurfaceHolder fake = shadowOf(preview).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(false));
        // The proxy forwards every call to the fake holder except getSurface, which returns a
        // Surface over a SurfaceTexture.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(FeedPost.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) ->
                    "getSurface".equals(method.getName()) ? surface : method.invoke(fake, args));
        scenario.onActivity(a -> {
            // Each callback the preview registered gets surfaceCreated and then surfaceChanged, in
            // that order, with the view's current size.
            for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) fake).getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
            }
        });
        return camera;
    }
}
