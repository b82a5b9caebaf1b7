package com.prirero.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A live slides document polls the node's slide session; when the presenter asks a question, the
 * app opens the live vote. The slides themselves stay unshown: the unlicensed SDK opens no
 * document.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSlidesTest {

    private static final String SESSION = AppHarness.STAND_IN
            + "/_fphandler/api/v1/eid/seedevent01/slidesession/is_keynote/slide";

    /** The presenter's console on the node. */
    private static void present(String json) throws IOException {
        HttpURLConnection console = (HttpURLConnection) new URL(SESSION).openConnection();
        console.setRequestMethod("POST");
        console.setRequestProperty("Content-Type", "application/json");
        console.setDoOutput(true);
        try (OutputStream body = console.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, console.getResponseCode());
    }

    private static Map<String, Object> liveSlidesNav() {
        Map<String, Object> slideSession = new HashMap<>();
        slideSession.put("session_id", "is_keynote");
        slideSession.put("refresh_interval", 1);
        Map<String, Object> vote = new HashMap<>();
        vote.put("_id", "nav_live_vote");
        vote.put("navtype", "votecomment_nav");
        vote.put("title", "Live vote");
        Map<String, Object> polling = new HashMap<>();
        polling.put("enabled", true);
        polling.put("nav", vote);
        polling.put("fallback_interactivesessionid", "is_keynote");
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", "nav_keynote_slides");
        nav.put("navtype", "document_nav");
        nav.put("title", "Keynote");
        nav.put("doc_location", "{{cloudinstanceurl}}/api/v1/eid/{{{eid}}}/documents/programme.pdf");
        nav.put("slidesession", slideSession);
        nav.put("live_polling", polling);
        return nav;
    }

    @Test
    public void aQuestionOnTheSlideSessionOpensTheLiveVote() throws Exception {
        present("{\"mode\":\"slide\",\"slideindex\":2}");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            scenario.onActivity(a -> SeedEvent.openNav(liveSlidesNav()));
            LiveSlidesFragment slides = AppHarness.waitFor(scenario, 10, "the live slides screen",
                    a -> (LiveSlidesFragment) a.getSupportFragmentManager().findFragmentByTag("pdf_fragment"));
            AppHarness.waitFor(scenario, 5, "the slides started", a -> slides.isResumed() ? slides : null);
            scenario.onActivity(a -> {
                assertNull(slides.getDocument());
                assertNull("no vote while the slides run",
                        a.getSupportFragmentManager().findFragmentByTag("nav_live_vote"));
            });

            present("{\"mode\":\"polling\"}");
            AppHarness.waitFor(scenario, 10, "the live vote",
                    a -> a.getSupportFragmentManager().findFragmentByTag("nav_live_vote"));
        }
    }
}
