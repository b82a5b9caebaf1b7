package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.android.feeds.VideoFeedStorageManager;
import com.prirero.android.fragments.dialogs.feed.FullscreenImageDialogFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The feed of the seed event in a blocks_list_nav: a topic, its inline reply and a comment render,
 * a comment is posted through the topic's toolbar action, its contextual menu runs its script and
 * its image opens full screen; further down, a comment block renders and its video opens full
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBlocksTest {

    @Test
    public void feedRendersPostsACommentOpensTheImageAndRunsTheMenuScript() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // the main toolbar in the event's colours, as the event list leaves it when it closes
            scenario.onActivity(PrireRoActivity::themeViews);
            View nav = AppHarness.openNav(scenario, "nav_feed").getView();
            List<String> texts = AppHarness.waitFor(scenario, 10, "the feed blocks", a -> {
                List<String> t = AppHarness.visibleTexts(nav);
                return t.contains("Thanks for sharing") ? t : null;
            });
            assertTrue(texts.toString(), texts.containsAll(List.of("Ada Lovelace in Keynotes", "Slides of the opening talk",
                    "Alan Turing", "Thanks for sharing")));

            // the topic's toolbar action posts a comment through its script
            View comment = AppHarness.findText(nav, "Comment");
            while (!comment.hasOnClickListeners()) {
                comment = (View) comment.getParent();
            }
            comment.performClick();
            List<Map<String, Object>> comments = AppHarness.waitFor(scenario, 10, "the comment posted", a -> {
                List<Map<String, Object>> found = AppHarness.eventDocs(d -> ((String) d.get("_id")).startsWith("comment_topic1_"));
                return found.isEmpty() ? null : found;
            });
            assertEquals(1, comments.size());
            assertEquals("Great talk", comments.get(0).get("message"));

            // the footer block's action runs its script, and the label it returns replaces the button's
            View like = AppHarness.findText(nav, "Like");
            while (!like.hasOnClickListeners()) {
                like = (View) like.getParent();
            }
            like.performClick();
            AppHarness.waitFor(scenario, 10, "the footer block's new label", a -> AppHarness.findText(nav, "Liked"));

            // the contextual menu runs its action's script
            nav.findViewById(R.id.ivContextualMenu).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem report = menu.getMenu().getItem(0);
            assertEquals("Report", report.getTitle().toString());
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(report);
            AppHarness.waitFor(scenario, 10, "the report stored", a -> {
                try {
                    return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(Map.class, "report_topic1");
                } catch (Exception notYet) {
                    return null;
                }
            });

            // the topic's image opens full screen once loaded
            View image = nav.findViewById(R.id.ivImage);
            AppHarness.waitFor(scenario, 10, "the image loaded", a -> image.hasOnClickListeners() ? image : null);
            image.performClick();
            AppHarness.waitFor(scenario, 5, "the full-screen image", a -> a.getSupportFragmentManager()
                    .findFragmentByTag("ExpandedImageDialog") instanceof FullscreenImageDialogFragment ? a : null);

            // the comment block below the topic shows once the user scrolls down to it
            RecyclerView list = nav.findViewById(R.id.rvBlocks);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            List<String> below = AppHarness.waitFor(scenario, 10, "the comment block", a -> {
                List<String> t = AppHarness.visibleTexts(nav);
                return t.contains("See you at the workshop") ? t : null;
            });
            assertTrue(below.toString(), below.containsAll(List.of("Grace Hopper", "10:05 \u2022 Navy")));

            // its video, fetched from the event database into the cache, opens full screen from the thumbnail
            VideoFeedStorageManager videos = new VideoFeedStorageManager();
            File cached = videos.getVideoFile(videos.generateVideoFileName(
                    "http://0.0.0.0:54236/dbdev-ev-seedevent01/feed_media/clip.mp4"), PrireRoApplication.getInstance());
            AppHarness.waitFor(scenario, 10, "the video stored", a -> cached.length() == 24 ? cached : null);
            View thumbnail = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImage);
            AppHarness.waitFor(scenario, 10, "the thumbnail loaded", a -> thumbnail.hasOnClickListeners() ? a : null);
            thumbnail.performClick();
            AppHarness.waitFor(scenario, 5, "the full-screen video", a -> a.getSupportFragmentManager()
                    .findFragmentByTag("FeedExpandedVideoDialog") instanceof FeedExpandedVideoDialogFragment ? a : null);

        }
    }
}
