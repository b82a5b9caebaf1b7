package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.feeds.VideoFeedStorageManager;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * A new feed post records a video with the feed camera, which compresses it and keeps it under the
 * name the feed's video storage takes local videos from, shows it as a preview and sends it with
 * its thumbnail with the Post action to its script; the feed's own video is then fetched, not
 * taken from the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCameraVideoPostTest {

    @Test
    public void recordAVideoWithTheFeedCameraAndPostIt() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            View nav = FeedPost.openPostNav(scenario);
            DialogFragment camera = FeedPost.openCamera(scenario, nav);
            View capture = camera.getView().findViewById(R.id.btnCapture);
            // A long press records; the recorder writes the clip, a 5-second 320x240 one.
            capture.performLongClick();
            AppHarness.waitFor(scenario, 5, "the recording", a -> ReflectionHelpers.<Boolean>getField(camera, "isRecording") ? a : null);
            File recorded = ReflectionHelpers.getField(camera, "outputMediaVideoFile");
            FeedPost.clip(recorded);
            // A tap stops it: the clip is compressed and kept as the feed's local video.
            capture.performClick();
            AppHarness.waitFor(scenario, 10, "the video preview",
                    a -> nav.findViewById(R.id.llPreview).getVisibility() == View.VISIBLE ? a : null);

            Map<?, ?> attachment = (Map<?, ?>) FeedPost.post(scenario);
            assertEquals("video/mp4", attachment.get("content_type"));
            File kept = new File((String) attachment.get("data"));
            assertEquals(VideoFeedStorageManager.VIDEO_TEMP_FILE_NAME, kept.getName());
            assertEquals(12, kept.length());
            assertEquals(false, recorded.exists());
            assertEquals("image/jpeg", ((Map<?, ?>) attachment.get("thumbnail")).get("content_type"));

            // The feed's video further down is fetched into its own cache entry; the recording stays.
            View feed = AppHarness.openNav(scenario, "nav_feed").getView();
            RecyclerView list = AppHarness.waitFor(scenario, 10, "the feed blocks", a -> {
                RecyclerView l = feed.findViewById(R.id.rvBlocks);
                return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() > 1 ? l : null;
            });
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            VideoFeedStorageManager videos = new VideoFeedStorageManager();
            File cached = videos.getVideoFile(videos.generateVideoFileName(
                    "http://0.0.0.0:54236/dbdev-ev-seedevent01/feed_media/clip.mp4"), PrireRoApplication.getInstance());
            AppHarness.waitFor(scenario, 10, "the feed's video stored", a -> cached.length() == 24 ? cached : null);
            assertEquals(12, kept.length());
        }
    }
}
