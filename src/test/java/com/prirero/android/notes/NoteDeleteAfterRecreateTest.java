/*
 * Opens a saved note, raises its delete question, recreates the activity while that question is
 * open, then presses OK on the dialog found again after recreation and waits until the event
 * database holds no notes. Opening the note and reading the stored notes both come from
 * NoteNavTest's helpers.
 */
package com.prirero.android.notes;

import static com.prirero.android.notes.NoteNavTest.notes;
import static com.prirero.android.notes.NoteNavTest.openSavedNote;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The delete question outlives the screen being recreated (a class of its own: the seed event is
 * activated once a JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDeleteAfterRecreateTest {

    @Test
    public void okAfterTheScreenIsRecreatedDeletesTheNote() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NoteNavUi again = openSavedNote(scenario, "Call Ada");
            scenario.onActivity(a -> again.showDeleteNoteDialog());
            AppHarness.waitFor(scenario, 5, "the delete dialog",
                    a -> a.getSupportFragmentManager().findFragmentByTag("delete_note_dialog"));
            // The activity is recreated under the open question (a change of the device's
            // settings does so), and the user then answers OK.
            scenario.recreate();
            // The fragment can be back under its tag before its dialog exists again, so the wait
            // ends only once getDialog is non-null; clicking earlier would fail on a null dialog.
            DialogFragment dialog = AppHarness.waitFor(scenario, 10, "the delete dialog again", a -> {
                DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("delete_note_dialog");
                return shown != null && shown.getDialog() != null ? shown : null;
            });
            scenario.onActivity(a -> ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            // Returning null keeps the wait going, and any non-null value ends it; the empty
            // string only marks the condition as met.
            AppHarness.waitFor(scenario, 10, "the note deleted", a -> notes().isEmpty() ? "" : null);
        }
    }
}
