package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Job: a document changed on the server comes down by replication, the change feed broadcasts it,
 * and the menu that shows it (nav_spotman) reloads with the new document.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerChangesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aMenuChangedOnTheServerShowsInTheApp() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The fragment is looked up once. Later waits read texts from this same instance's
            // view, so the test passes only if the menu reloads in place rather than being
            // replaced.
            Fragment menu = AppHarness.waitFor(scenario, 20, "the menu",
                    a -> a.getSupportFragmentManager().findFragmentByTag("spotman"));
            AppHarness.waitFor(scenario, 20, "the menu's Info row",
                    a -> AppHarness.visibleTexts(menu.getView()).contains("Info") ? true : null);

            // an editor changes the menu row's title on the node
            URL url = new URL(AppHarness.STAND_IN + "/dbnode-ev-seedevent01/nav_spotman");
            // The document is read whole and written back whole, so its _id and _rev go back with
            // the PUT. CouchDB refuses a PUT whose _rev is not the current one.
            Map<String, Object> doc;
            try (InputStream in = url.openStream()) {
                doc = new ObjectMapper().readValue(in, Map.class);
            }
            // The path is el[1].render.mapping, the row whose title the seed has as "Info". A cast
            // or index failure here means the seed document no longer has that shape.
            Map<String, Object> mapping = (Map<String, Object>) ((Map<String, Object>)
                    ((List<Map<String, Object>>) doc.get("el")).get(1).get("render")).get("mapping");
            mapping.put("title", "Venue info");
            // The new revision is kept in doc so the restoring PUT in finally carries the current
            // _rev. Without it that PUT gets a conflict instead of 201 and fails.
            doc.put("_rev", put(url, doc));
            try {
                // The wait is 60 seconds because each poll advances the main looper by only one
                // second while replication and the batched reload run.
                List<String> texts = AppHarness.waitFor(scenario, 60, "the changed row", a -> {
                    // the menu batches reloads for a few seconds
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    List<String> shown = AppHarness.visibleTexts(menu.getView());
                    return shown.contains("Venue info") ? shown : null;
                });
                // The old title must be replaced, not shown beside the new one.
                assertFalse(texts.contains("Info"));
            } finally {
                mapping.put("title", "Info"); // as the seed has it, for later tests on the same stand-in
                put(url, doc);
            }
        }
    }

    /** Puts a document to the stand-in's CouchDB and returns its new revision. */
    @SuppressWarnings("unchecked")
    static String put(URL url, Map<String, Object> doc) throws Exception {
        HttpURLConnection put = (HttpURLConnection) url.openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = put.getOutputStream()) {
            new ObjectMapper().writeValue(out, doc);
        }
        assertEquals(201, put.getResponseCode());
        try (InputStream in = put.getInputStream()) {
            return (String) new ObjectMapper().readValue(in, Map.class).get("rev");
        }
    }
}
