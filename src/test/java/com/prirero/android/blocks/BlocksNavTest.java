package com.prirero.android.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Activates the seed event and opens its nav_blocks (stubs/server/seed/docs/nav_blocks.json), which holds one block
 * of every type and a card with every element, and reads what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BlocksNavTest {

    @Test
    public void everyBlockTypeAndCardElementRenders() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            View nav = SeedEvent.openNav(scenario, "nav_blocks");
            // The wait ends once "Carousel card two" shows. All later text checks read this one
            // snapshot.
            List<String> texts = AppHarness.waitFor(scenario, 10, "the blocks", a -> {
                List<String> t = AppHarness.visibleTexts(nav);
                return t.contains("Carousel card two") ? t : null;
            });
            // Printed so that a failed run shows everything the nav rendered.
            System.out.println("Blocks show: " + texts);
            // one view for each of the 15 blocks, the unknown type's included
            ViewGroup blocks = nav.findViewById(R.id.blocks_container);
            assertEquals(15, blocks.getChildCount());
            for (int i = 0; i < blocks.getChildCount(); i++) {
                // isShown also needs every ancestor to be visible, not just the block's own view.
                assertTrue("block " + i + " shows", blocks.getChildAt(i).isShown());
            }
            // block texts, in the order of the nav's blocks
            assertTrue(texts.containsAll(Arrays.asList("Text block title", "Text block body", "Image block", "Banner block",
                    "List block", "Row one", "Row two", "Single row", "Slide one", "Slider block", "Nothing here yet",
                    "List header", "Pick a track", "Choose one", "Notify me")));
            // the toggle, on, in the event's primary colour (its navigation bar's)
            SwitchCompat toggle = (SwitchCompat) AppHarness.findView(blocks, SwitchCompat.class::isInstance);
            assertTrue(toggle.isShown() && toggle.isChecked());
            // Only the checked state's thumb colour is compared. 0 is what comes back if the tint
            // has no entry for that state.
            assertEquals(0xFF1565C0, toggle.getThumbTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
            // card elements: image, media-text with its side title, text, tags, actions, carousel
            assertTrue(texts.containsAll(Arrays.asList("Card image title", "Ada Lovelace", "Speaker", "Follow",
                    "Card text body", "Topics", "Science", "History", "Join", "Later", "More cards", "See all",
                    "Carousel card one")));
            // The edit field is matched by its hint, since it holds no text to find.
            EditText edit = nav.findViewById(R.id.editText);
            assertEquals("Type here", edit.getHint().toString());

            // a card action runs its app script through the runscript function: cards/join alerts
            SeedEvent.tap(nav, "Join");
            // The same rule as ScriptUi.alertTexts: the dialog must exist and show before its
            // texts are read.
            List<String> alert = AppHarness.waitFor(scenario, 10, "the script's alert", activity -> {
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
                return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
                        : AppHarness.visibleTexts(dialog.getDialog().getWindow().getDecorView());
            });
            // The message is checked after the tap, with the alert's texts printed on failure.
            assertTrue(alert.toString(), alert.contains("Joined s1"));
        }
    }
}
