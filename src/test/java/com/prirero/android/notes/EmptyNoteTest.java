/*
 * Opens a note nav built in the test, types a character and erases it, then sends the activity to
 * the background and back so the note saves with an empty body. Back must then close the note
 * screen, tagged nav_empty_note, rather than delete a note that was never stored.
 */
package com.prirero.android.notes;

import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.pdf.SeedEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A note left empty stores nothing, so it is still new: back then leaves the screen rather than
 * deleting a note that was never created.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyNoteTest {

    @Test
    public void anEmptySaveKeepsTheNoteNewAndBackLeaves() {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_empty_note");
        nav.put("navtype", "note_nav");
        nav.put("title", "My note");
        nav.put("features", Collections.singletonMap("allow_rich_media_text", true));
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            scenario.onActivity(a -> SeedEvent.openNav(nav));
            NoteNavUi ui = AppHarness.waitFor(scenario, 10, "the note screen",
                    a -> (NoteNavUi) a.getSupportFragmentManager().findFragmentByTag("nav_empty_note"));
            scenario.onActivity(a -> {
                // The note screen's first child is taken as its text field; setting B and then an
                // empty string edits it while leaving nothing to save.
                EditText typed = (EditText) ui.getChildAt(0);
                typed.setText("B");
                typed.setText("");
            });
            // Leaving the app saves; nothing is left to store.
            scenario.moveToState(Lifecycle.State.CREATED);
            scenario.moveToState(Lifecycle.State.RESUMED);
            // The back press waits until the fragment is resumed again, so it lands on a note
            // screen in front.
            AppHarness.waitFor(scenario, 5, "the save", a -> ui.isResumed() ? ui : null);
            scenario.onActivity(a -> a.onBackPressed());
            AppHarness.waitFor(scenario, 5, "the note screen closed",
                    a -> a.getSupportFragmentManager().findFragmentByTag("nav_empty_note") == null ? "" : null);
        }
    }
}
