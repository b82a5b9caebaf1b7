package com.prirero.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.pdf.SeedEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoteNavTest {

    static Map<String, Object> notes(PrireRoEvent event) {
        try {
            for (java.util.Iterator<com.couchbase.lite.QueryRow> it = event.getEventDatabase().getDatabase().createAllDocumentsQuery().run(); it.hasNext(); ) {
                Map<String, Object> doc = it.next().getDocumentProperties();
                if ("note".equals(doc.get("fp_type"))) {
                    return doc;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void writeANoteWithTextAndSaveIt() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            PrireRoEvent event = SeedEvent.activate(false, "ada@example.com");
            Map<String, Object> nav = new HashMap<>();
            nav.put("_id", "nav_note");
            nav.put("navtype", "note_nav");
            nav.put("title", "My note");
            scenario.onActivity(a -> SeedEvent.openNav(nav));
            NoteNavUi ui = AppHarness.waitFor(scenario, 10, "the note screen",
                    a -> (NoteNavUi) a.getSupportFragmentManager().findFragmentByTag("nav_note"));
            scenario.onActivity(a -> {
                System.out.println("Note shows: " + AppHarness.visibleTexts(ui.getView()));
                EditText text = (EditText) ui.getPresenter().getUi().getChildAt(0);
                text.setText("Bring the slides");
                System.out.println("DIAG changed=" + ui.getPresenter().isChanged() + " rich=" + ui.getPresenter().isRichMediaAllowed() + " children=" + ui.getPresenter().getUi().getChildCount());
                ui.getPresenter().saveEventually();
            });
            Map<String, Object> stored = AppHarness.waitFor(scenario, 10, "the stored note", a -> notes(event));
            System.out.println("Stored: " + stored);
        }
    }
}
