/*
 * Stores a note with text through NoteNavTest.openSavedNote, which leaves its screen open on the
 * stored id. The test then clears the field and presses back, and waits until the event database
 * holds no notes.
 */
package com.prirero.android.notes;

import static com.prirero.android.notes.NoteNavTest.notes;
import static com.prirero.android.notes.NoteNavTest.openSavedNote;

import android.widget.EditText;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A saved rich note whose text is all deleted is deleted on back (a class of its own: the seed
 * event is activated once a JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class SavedNoteEmptiedTest {

    @Test
    public void aSavedNoteEmptiedIsDeletedOnBack() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NoteNavUi again = openSavedNote(scenario, "Call Ada");
            // The reopened screen loads its content later, so the field is read only once child 0
            // is an EditText.
            EditText text = AppHarness.waitFor(scenario, 10, "the loaded text", a -> again.getChildCount() > 0
                    && again.getChildAt(0) instanceof EditText ? (EditText) again.getChildAt(0) : null);
            scenario.onActivity(a -> {
                text.requestFocus();
                text.setText("");
                // Back is pressed in the same main-thread block right after the text is emptied,
                // so no leaveAndReturn save happens in between.
                a.onBackPressed();
            });
            AppHarness.waitFor(scenario, 10, "the emptied note deleted", a -> notes().isEmpty() ? "" : null);
        }
    }
}
