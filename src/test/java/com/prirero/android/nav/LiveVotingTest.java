/*
 * Drives a live-slides session end to end: the test posts session states to the speaker endpoint,
 * opens the deck nav over a file in the cache dir, and checks that a polling state opens the vote
 * screen, a second polling state swaps in the next question, a Yes ballot gets counted by the
 * server, and a return to slide mode closes the vote screen. speaker changes the server-side state
 * and button finds answer buttons by their text in the vote screen's view tree.
 */
package com.prirero.android.nav;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.pdf.liveslides.LiveSlidesFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Live slides with live polling: when the speaker asks a question the vote screen opens, the
 * poll brings each next question in, and it closes when the slides come back. The PDF SDK refuses
 * to show the deck (no licence), but the live session runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVotingTest {

    /** The speaker's console of the stand-in. */
    private static void speaker(String state) throws Exception {
        // Each call opens a fresh connection and posts the whole state JSON as the body; any
        // answer other than 200 fails the test at once, so no later wait runs against a state the
        // server refused.
        HttpURLConnection post = (HttpURLConnection) new URL(AppHarness.STAND_IN
                + "/api/v1/eid/seedevent01/slidesession/ss1").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 200) {
            throw new AssertionError("the speaker's console answered " + post.getResponseCode());
        }
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given text, returning
     * the first match in child order or null; the instanceof check in the loop condition ends the
     * loop at once for a leaf view.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theSpeakersQuestionsOpenTheVoteScreenOneAfterTheOther() throws Exception {
        // Set before the activity starts so the live session begins on a slide rather than on a
        // question.
        speaker("{\"mode\":\"slide\",\"slideindex\":1}");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            File deck = new File(PrireRoApplication.getInstance().getCacheDir(), "deck.pdf");
            // The bytes are only a PDF header and an end-of-file marker; the deck is not shown,
            // but the live session still runs.
            Files.write(deck.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_deck\",\"doc_location\":\"" + deck.toURI() + "\"}");
            // waitFor keeps polling while the check returns null, so the empty string here only
            // marks success.
            AppHarness.waitFor(scenario, 10, "the live slides", a ->
                    a.getSupportFragmentManager().findFragmentByTag("pdf_fragment") instanceof LiveSlidesFragment ? "" : null);

            // Polling mode with a question id opens the nav tagged nav_t_live_vote; its Agree
            // button shows that the first question has loaded.
            speaker("{\"mode\":\"polling\",\"question_id\":\"is_keynote\"}");
            Fragment vote = NavSetup.waitForFragment(scenario, "nav_t_live_vote");
            NavSetup.waitForText(scenario, vote, "Agree");

            speaker("{\"mode\":\"polling\",\"question_id\":\"is_followup\"}");
            // The same fragment is reused, so success needs both the new Yes button and the old
            // Agree button gone; a screen still showing the first question, or both, keeps
            // waiting.
            AppHarness.waitFor(scenario, 10, "the next question", a ->
                    button(vote.getView(), "Yes") != null && button(vote.getView(), "Agree") == null ? "" : null);
            scenario.onActivity(a -> button(vote.getView(), "Yes").performClick());
            // Running the main looper for 100 ms lets the work posted by the click run before the
            // server is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHarness.waitFor(scenario, 10, "the counted ballot", a -> {
                // Messaging.get returns null for a non-200 answer, so the check waits both for a
                // reachable tally and for Yes to reach value 1 and absolute_result 1, that is this
                // single ballot.
                String results = Messaging.get("/api/v1/eid/seedevent01/voting/votingballot?interactivesessionid=is_followup");
                return results != null && results.contains("\"label\":\"Yes\",\"value\":1,\"absolute_result\":1") ? "" : null;
            });

            // Back in slide mode the vote fragment must be gone from the manager entirely, not
            // merely hidden.
            speaker("{\"mode\":\"slide\",\"slideindex\":2}");
            AppHarness.waitFor(scenario, 10, "the vote screen closed", a ->
                    a.getSupportFragmentManager().findFragmentByTag("nav_t_live_vote") == null ? "" : null);
        }
    }
}
