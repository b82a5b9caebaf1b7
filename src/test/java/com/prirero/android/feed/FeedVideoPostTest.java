package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.dialogs.feed.CompressingVideoDialog;
import com.prirero.android.models.block.common.AttachmentBlockCreator;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A new feed post refuses a gallery video longer than its limit, takes one within it, compresses
 * it under the compressing dialog, shows it as a preview and sends it with its thumbnail with the
 * Post action to its script.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoPostTest {

    @Test
    public void pickAVideoCompressItAndPostIt() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            View nav = FeedPost.openPostNav(scenario);
            // A 5-second 320x240 clip in the gallery, as the media store lists it.
            Application app = ApplicationProvider.getApplicationContext();
            File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, clip.getPath());
            Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            FeedPost.clip(clip, DataSource.toDataSource(app, picked));
            // The compressing dialog may close within the pass of the looper that opened it.
            List<Fragment> compressing = new ArrayList<>();
            // The dialog is recorded as it is created, not looked up afterwards, because by then
            // it may already be gone. Passing false watches only this manager's own fragments, not
            // those of child fragment managers.
            scenario.onActivity(a -> a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                    if ("FeedCompressVideoDialog".equals(f.getTag())) {
                        compressing.add(f);
                    }
                }
            }, false));

            // A clip longer than the screen's 20 seconds is refused before anything is compressed.
            Uri tooLong = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, tooLong),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "25000");
            pickFromGallery(scenario, nav, tooLong);
            assertEquals("Video cannot last more than 20 sec", ShadowToast.getTextOfLatestToast());
            // The refused clip never created the compressing dialog.
            assertEquals(List.of(), compressing);
            pickFromGallery(scenario, nav, picked);
            assertTrue(compressing.get(0) instanceof CompressingVideoDialog);
            // Compression is over once the dialog is no longer added. Returning null keeps
            // waiting, and returning the activity ends the wait.
            AppHarness.waitFor(scenario, 10, "the video preview", a -> compressing.get(0).isAdded() ? null : a);
            assertEquals(View.VISIBLE, nav.findViewById(R.id.llPreview).getVisibility());

            Map<?, ?> attachment = (Map<?, ?>) FeedPost.post(scenario);
            assertEquals("video/mp4", attachment.get("content_type"));
            // Only the size is compared, since the posted file may sit at another path than the
            // clip.
            assertEquals(clip.length(), new File((String) attachment.get("data")).length());
            assertEquals("image/jpeg", ((Map<?, ?>) attachment.get("thumbnail")).get("content_type"));
        }
    }

    /** Taps the gallery; the app asks the gallery for a pick, the gallery hands back this video. */
    private static void pickFromGallery(ActivityScenario<PrireRoActivity> scenario, View nav, Uri video) {
        nav.findViewById(R.id.rlGallery).performClick();
        ShadowActivity.IntentForResult pick = AppHarness.waitFor(scenario, 5, "the gallery asked",
                a -> shadowOf(a).getNextStartedActivityForResult());
        // The request code is checked so that the result below answers the gallery request and not
        // some other started activity.
        assertEquals(AttachmentBlockCreator.REQUEST_CODE_PICK_FROM_GALLERY, pick.requestCode);
        // The pick is replayed as the gallery would return it: RESULT_OK with the video's URI as
        // data.
        scenario.onActivity(a -> shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video)));
        // Runs the queued main-thread work, so the toast or the dialog exists before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
