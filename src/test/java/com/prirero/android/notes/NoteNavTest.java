/*
 * Drives the note screen of the active seed event end to end. A note nav is opened through
 * SeedEvent, and text and a picked image are put into the NoteNavUi. Moving the activity to
 * CREATED and back makes the screen store the note, which the test then reads back from the event
 * database. The static helpers are shared with the other note tests: openSavedNote must run inside
 * a scenario from activateSeedEvent and leaves the screen open on the stored note. Every check
 * polls with AppHarness.waitFor, because saving and loading finish after the call that starts
 * them.
 */
package com.prirero.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.pdf.SeedEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notes (note_nav) of the active seed event: written, saved, edited and deleted in the event
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteNavTest {

    /**
     * A null docId gives the new-note nav with _id nav_note; otherwise the _id carries the note id
     * and doc_id names it. For example, docId n1 gives _id nav_note_n1 and doc_id n1.
     */
    private static Map<String, Object> noteNav(String docId) {
        Map<String, Object> nav = new HashMap<>();
        // One nav per note: the app ignores a second open of the same nav within a second.
        nav.put("_id", docId == null ? "nav_note" : "nav_note_" + docId);
        nav.put("navtype", "note_nav");
        nav.put("title", "My note");
        nav.put("features", Collections.singletonMap("allow_rich_media_text", true));
        if (docId != null) {
            nav.put("doc_id", docId);
        }
        return nav;
    }

    /**
     * The screen's fragment is tagged with the nav's _id, which is rebuilt here from the same
     * docId, so the helper waits until a fragment under that tag exists.
     */
    static NoteNavUi open(ActivityScenario<PrireRoActivity> scenario, String docId) {
        scenario.onActivity(a -> SeedEvent.openNav(noteNav(docId)));
        return AppHarness.waitFor(scenario, 10, "the note screen",
                a -> (NoteNavUi) a.getSupportFragmentManager().findFragmentByTag(noteNav(docId).get("_id").toString()));
    }

    /** The event database's notes. */
    static List<Map<String, Object>> notes() {
        // Notes are the event documents whose fp_type is note, and each call asks
        // AppHarness.eventDocs again, so polling lambdas see later saves.
        return AppHarness.eventDocs(doc -> "note".equals(doc.get("fp_type")));
    }

    /** Leaves the app and comes back: the note screen saves when it stops. */
    static void leaveAndReturn(ActivityScenario<PrireRoActivity> scenario) {
        // The same NoteNavUi instance stays usable after the round trip; the tests keep using it
        // after each call.
        scenario.moveToState(Lifecycle.State.CREATED);
        scenario.moveToState(Lifecycle.State.RESUMED);
    }

    /** Writes a note of one text, leaves so that it is saved, and opens it again by its id. */
    static NoteNavUi openSavedNote(ActivityScenario<PrireRoActivity> scenario, String text) {
        NoteNavUi ui = open(scenario, null);
        scenario.onActivity(a -> ((EditText) ui.getChildAt(0)).setText(text));
        leaveAndReturn(scenario);
        // The first note found is taken as the one just written, so this assumes the database held
        // no other note.
        String id = AppHarness.waitFor(scenario, 10, "the stored note",
                a -> notes().isEmpty() ? null : (String) notes().get(0).get("_id"));
        // The new-note screen is popped first, so the screen returned is the one opened with the
        // stored id.
        scenario.onActivity(a -> a.getSupportFragmentManager().popBackStackImmediate());
        return open(scenario, id);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void writeSaveEditAndDeleteANoteWithTextAndAnImage() throws Exception {
        // After saving, only the file's URI is checked, so these four bytes need not form a full
        // image.
        File photo = new File(PrireRoApplication.getInstance().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NoteNavUi ui = open(scenario, null);
            scenario.onActivity(a -> {
                EditText typed = (EditText) ui.getChildAt(0);
                typed.setText("Bring the slides");
                // The cursor is put after the text before the image arrives, and the checks below
                // expect the text at body index 0 and the image URL at index 1.
                typed.setSelection(typed.length());
                // The gallery answers the pick request with the chosen photo.
                ui.onActivityResult(NoteNavUi.REQUEST_CODE_PICK_IMAGE, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(photo)));
            });
            leaveAndReturn(scenario);
            Map<String, Object> note = AppHarness.waitFor(scenario, 10, "the stored note",
                    a -> notes().isEmpty() ? null : notes().get(0));
            // rich_text_body is a list of maps: text entries carry text, and the image entry
            // carries url.
            List<Map<String, Object>> body = (List<Map<String, Object>>) note.get("rich_text_body");
            // The text is compared after trim, so whitespace around the stored text does not
            // matter.
            assertEquals("Bring the slides", ((String) body.get(0).get("text")).trim());
            assertEquals(Uri.fromFile(photo).toString(), body.get(1).get("url"));

            // Opened again, the note shows its text and can be edited.
            String id = (String) note.get("_id");
            scenario.onActivity(a -> a.getSupportFragmentManager().popBackStackImmediate());
            NoteNavUi again = open(scenario, id);
            // The reopened screen fills in its content later, so the field is only taken once
            // child 0 is an EditText.
            EditText text = AppHarness.waitFor(scenario, 10, "the loaded text", a -> again.getChildCount() > 0
                    && again.getChildAt(0) instanceof EditText ? (EditText) again.getChildAt(0) : null);
            scenario.onActivity(a -> {
                assertEquals("Bring the slides", text.getText().toString().trim());
                text.requestFocus();
                text.setText("Bring the slides and a pen");
                assertTrue("the photo is shown below the text", again.getChildAt(1) instanceof com.prirero.android.notes.ui.NoteImageView);
            });
            leaveAndReturn(scenario);
            // Requiring exactly one note shows that the edit updated the stored note rather than
            // adding a second one, and entry 0 must hold exactly the new text.
            AppHarness.waitFor(scenario, 10, "the edited note", a -> notes().size() == 1
                    && ((List<Map<String, Object>>) notes().get(0).get("rich_text_body")).get(0).get("text")
                    .equals("Bring the slides and a pen") ? "" : null);

            // Text typed in the field below the photo is stored there, and the text above stays.
            EditText below = AppHarness.waitFor(scenario, 10, "the field below the photo", a -> again.getChildCount() == 3
                    && again.getChildAt(2) instanceof EditText ? (EditText) again.getChildAt(2) : null);
            // The wait above holds out for three children (text, photo and a field below), and
            // this typing goes into child 2.
            scenario.onActivity(a -> {
                below.requestFocus();
                below.setText("and a notebook");
            });
            leaveAndReturn(scenario);
            // The wait polls until some entry holds the new text; then the last entry is that
            // field's text, and entry 0 must still hold the earlier edit.
            List<Map<String, Object>> edited = AppHarness.waitFor(scenario, 10, "the note with the text below", a -> {
                List<Map<String, Object>> stored = (List<Map<String, Object>>) notes().get(0).get("rich_text_body");
                return stored.stream().anyMatch(e -> "and a notebook".equals(e.get("text"))) ? stored : null;
            });
            assertEquals("Bring the slides and a pen", ((String) edited.get(0).get("text")).trim());
            assertEquals("and a notebook", edited.get(edited.size() - 1).get("text"));

            // Deleting asks first; OK removes the note.
            scenario.onActivity(a -> again.showDeleteNoteDialog());
            DialogFragment dialog = AppHarness.waitFor(scenario, 5, "the delete dialog",
                    a -> (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("delete_note_dialog"));
            // The positive button is OK, and the test passes only once notes() comes back empty.
            scenario.onActivity(a -> ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            AppHarness.waitFor(scenario, 10, "the note deleted", a -> notes().isEmpty() ? "" : null);
        }
    }
}
