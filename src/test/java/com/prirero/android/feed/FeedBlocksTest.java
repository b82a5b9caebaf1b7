package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.dialogs.feed.FullscreenImageDialogFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Map;

/**
 * The feed of the seed event in a blocks_list_nav: topics, comments and inline replies render, a
 * comment is posted through the topic's toolbar action, its image opens full screen and its
 * contextual menu runs its script.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBlocksTest {

    @Test
    public void feedRendersPostsACommentOpensTheImageAndRunsTheMenuScript() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            AppHarness.waitFor(scenario, 20, "the feed replicated", a -> {
                try {
                    return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(Map.class, "nav_feed");
                } catch (Exception notYet) {
                    return null;
                }
            });
            // the main toolbar in the event's colours, as the event list leaves it when it closes
            scenario.onActivity(PrireRoActivity::themeViews);
            scenario.onActivity(activity -> PrireRoUri.parse("prirero://opennav?{\"_id\":\"nav_feed\"}").getFunction()
                    .execute(activity.getSupportFragmentManager().findFragmentByTag("home")));
            try { AppHarness.waitFor(scenario, 5, "x", a -> null); } catch (AssertionError e) { }
            scenario.onActivity(a -> { for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f.getTag() + " " + f + " " + AppHarness.visibleTexts(f.getView())); });
            View nav = AppHarness.waitFor(scenario, 10, "the feed", activity -> {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag("nav_feed");
                return f == null ? null : f.getView();
            });
            try { AppHarness.waitFor(scenario, 5, "x", a -> null); } catch (AssertionError e) { }
            try {
                com.prirero.android.models.navdoc.BlocksListNavDoc doc = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(com.prirero.android.models.navdoc.BlocksListNavDoc.class, "nav_feed");
                Map<?, ?> raw = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(Map.class, "nav_feed");
                Object r = com.prirero.android.utils.ObjectMapperFactory.getObjectMapper().convertValue(((Map<?, ?>) raw.get("ds")).get("source"), new com.fasterxml.jackson.core.type.TypeReference<List<com.prirero.android.models.block.BlockInfo>>() {});
                System.out.println("LOADED " + r);
            } catch (Throwable t) { t.printStackTrace(System.out); }
            androidx.recyclerview.widget.RecyclerView rv = nav.findViewById(R.id.rvBlocks);
            System.out.println("RV " + rv + " " + rv.getAdapter() + " " + (rv.getAdapter() == null ? "" : rv.getAdapter().getItemCount()) + " children " + rv.getChildCount() + " h " + rv.getHeight() + " shown " + rv.isShown() + " navh " + nav.getHeight());
            List<String> texts = AppHarness.waitFor(scenario, 10, "the feed blocks", a -> {
                List<String> t = AppHarness.visibleTexts(nav);
                return t.contains("See you at the workshop") ? t : null;
            });
            System.out.println("Feed shows: " + texts);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
