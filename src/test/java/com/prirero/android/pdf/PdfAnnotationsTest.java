/*
 * Round-trips PDF annotations through the event database with the app's own load and save tasks,
 * without opening a PDF. load runs LoadAnnotationDocumentTask for a document nav and hands back
 * its AnnotationsDocument or fails with the task's error. save runs SaveAnnotationsTask and waits
 * until the stored document holds as many annotations as were passed, and stored reads the raw
 * Couchbase Lite properties. The test creates a highlight and a note, checks what is stored and
 * read back, then removes them one step at a time.
 */
package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A document's highlight and note annotations are saved to the event database and loaded back,
 * as the PDF presenters do on the SDK's save and load. Showing them again needs the document that
 * only a licensed SDK opens, so that step can't run here.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAnnotationsTest {

    /**
     * Builds the nav as a map and converts it through the app's ObjectMapper into a NavDoc; the
     * cast expects navtype document_nav to give a DocumentNavDoc. doc_id names the annotations
     * document, and null means none exists yet.
     */
    private static DocumentNavDoc documentNav(String annotationsId) {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_programme");
        nav.put("navtype", "document_nav");
        nav.put("title", "Programme");
        nav.put("parent_doc_id", "seedevent01");
        nav.put("annotations", Arrays.asList("text", "highlight"));
        nav.put("doc_id", annotationsId);
        return (DocumentNavDoc) ObjectMapperFactory.getObjectMapper().convertValue(nav, NavDoc.class);
    }

    private static AnnotationsDocument load(ActivityScenario<PrireRoActivity> scenario, String annotationsId) {
        // One holder takes either the loaded document or the error, so waitFor stops on whichever
        // comes first; a Throwable is then rethrown as a test failure.
        AtomicReference<Object> loaded = new AtomicReference<>();
        scenario.onActivity(a -> new LoadAnnotationDocumentTask(new LoadAnnotationDocumentTask.LoadAnnotationCallback() {
            @Override
            public void onAnnotationLoaderSuccess(AnnotationsDocument result) {
                loaded.set(result);
            }

            @Override
            public void onAnnotationLoaderError(Throwable error) {
                loaded.set(error);
            }
        }).execute(documentNav(annotationsId)));
        Object result = AppHarness.waitFor(scenario, 10, "the annotations", a -> loaded.get());
        if (result instanceof Throwable) {
            throw new AssertionError((Throwable) result);
        }
        return (AnnotationsDocument) result;
    }

    private static void save(ActivityScenario<PrireRoActivity> scenario, AnnotationsDocument document,
                             List<Annotation> annotations, String what) {
        // The SDK's annotation provider hands the document's highlight and note annotations over.
        scenario.onActivity(a -> new SaveAnnotationsTask(annotations).execute(document));
        // A missing or deleted document counts as zero annotations, and a document without an
        // annotations list counts as -1 so it never matches. With zero annotations passed, waiting
        // ends once the document is gone; with one, once exactly one is stored.
        AppHarness.waitFor(scenario, 10, what, a -> {
            Map<String, Object> stored = stored(document.getId());
            List<?> saved = stored == null ? Collections.emptyList() : (List<?>) stored.get("annotations");
            int count = saved == null ? -1 : saved.size();
            return count == annotations.size() ? "" : null;
        });
    }

    private static Map<String, Object> stored(String id) {
        // A document not yet saved may have no id, which reads as nothing stored.
        if (id == null) {
            return null;
        }
        com.couchbase.lite.Document doc = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase()
                .getDatabase().getExistingDocument(id);
        // Deleted documents count as absent, which is how the case with every annotation removed
        // is seen.
        return doc == null || doc.isDeleted() ? null : doc.getProperties();
    }

    @Test
    public void highlightsAndNotesRoundTripInTheEventDatabase() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // No annotations yet: a new document tied to the nav's parent document.
            AnnotationsDocument fresh = load(scenario, null);
            // With doc_id null the task gives a new document tied to parent_doc_id seedevent01.
            assertEquals("seedevent01", fresh.getParentDocId());
            assertTrue(fresh.isNew());

            com.pspdfkit.annotations.HighlightAnnotation highlight = new com.pspdfkit.annotations.HighlightAnnotation(
                    0, Collections.singletonList(new RectF(72, 280, 400, 312)));
            highlight.setColor(Color.YELLOW);
            NoteAnnotation note = new NoteAnnotation(2, new RectF(100, 200, 130, 230), "Ask about the venue", "Comment");
            note.setColor(Color.BLUE);
            save(scenario, fresh, Arrays.asList(highlight, note), "the annotations stored");
            // The stored document has fp_type note and fp_owner p1001, the person id of the seed
            // event.
            assertEquals("note", stored(fresh.getId()).get("fp_type"));
            assertEquals("p1001", stored(fresh.getId()).get("fp_owner"));

            AnnotationsDocument loaded = load(scenario, fresh.getId());
            HighlightAnnotation highlighted = loaded.getHighlightAnnotations().get(0);
            assertEquals(0, highlighted.getPage());
            assertEquals(Collections.singletonList(new RectF(72, 280, 400, 312)), highlighted.getSelectionRects());
            assertEquals(Color.YELLOW, highlighted.getAndroidHighlightColor());
            TextAnnotation text = loaded.getTextAnnotations().get(0);
            assertEquals(2, text.getPage());
            assertEquals("Ask about the venue", text.getContent());
            assertEquals("Comment", text.getIconName());
            assertEquals(Color.BLUE, text.getAndroidIconColour());
            // Anchored at the note's left and bottom, as it is shown again.
            assertEquals(100f, text.getXPersistent(), 0f);
            assertEquals(230f, text.getYPersistent(), 0f);

            // The highlight removed: the document is updated; every annotation removed: deleted.
            save(scenario, loaded, Collections.singletonList(note), "the highlight removed");
            save(scenario, loaded, Collections.emptyList(), "the annotations deleted");
            assertNull(stored(fresh.getId()));
        }
    }
}
