/*
 * Drives a vote nav and a question nav of the seed event and reads the results back from the
 * node's HTTP API through Messaging.get, parsed with Jackson. The Agree tap must raise the first
 * option's absolute_result to 1 with one vote in total and leave the second at 0. A sent question
 * must add exactly one entry to the is_panel tag cloud, put each of its lowercased words among the
 * tags and clear the field afterwards.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/**
 * A tapped ballot option and an asked question are posted to the event's node, which counts them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteAndQuestionTest {

    /**
     * Reads a path under the seed event's API and parses it as JSON; a null body gives null, so
     * waitFor probes keep polling, while an unreadable body fails the test at once.
     */
    private static JsonNode node(String path) {
        String body = Messaging.get("/api/v1/eid/seedevent01/" + path);
        try {
            return body == null ? null : new ObjectMapper().readTree(body);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search of the view tree, the view itself first, for a Button whose text equals
     * the given text exactly; contentEquals compares against the CharSequence directly, and null
     * comes back when no button matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTappedOptionIsCountedOnTheNodeAndAQuestionJoinsItsTagCloud() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment vote = NavSetup.openNav(scenario, "nav_t_vote");
            NavSetup.waitForText(scenario, vote, "Disagree");
            scenario.onActivity(a -> button(vote.getView(), "Agree").performClick());
            // The ballot leaves once the tap has settled (a tenth of a second).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The person's ballot counts once, for the option tapped.
            JsonNode results = AppHarness.waitFor(scenario, 10, "the counted ballot", a -> {
                // Index 0 is the tapped Agree option, since index 1 is checked to stay at 0; until
                // its count reaches 1 the probe gives null and waiting goes on for up to ten
                // seconds.
                JsonNode r = node("voting/votingballot?interactivesessionid=is_keynote");
                return r != null && r.path("options").path(0).path("absolute_result").asInt() == 1 ? r : null;
            });
            assertEquals(1, results.path("votes").asInt());
            assertEquals(0, results.path("options").path(1).path("absolute_result").asInt());

            Fragment qna = NavSetup.openNav(scenario, "nav_t_qna");
            EditText question = AppHarness.waitFor(scenario, 10, "the question field",
                    a -> qna.getView() == null ? null : (EditText) qna.getView().findViewById(R.id.edit_question));
            // The entry count is read before sending so the check below is relative: only an
            // increase of exactly one over what the cloud already held counts.
            JsonNode before = node("tagcloud/cloudentry?interactivesessionid=is_panel");
            scenario.onActivity(a -> {
                question.setText("When are the keynote slides shared?");
                qna.getView().findViewById(R.id.button_send_question).performClick();
            });
            JsonNode cloud = AppHarness.waitFor(scenario, 10, "the tag cloud", a -> {
                JsonNode c = node("tagcloud/cloudentry?interactivesessionid=is_panel");
                return c != null && c.path("entries").asInt() == before.path("entries").asInt() + 1 ? c : null;
            });
            // The question's words are checked lowercased and without the question mark, the form
            // in which the tags are expected.
            for (String word : "when are the keynote slides shared".split(" ")) {
                assertTrue(word, cloud.path("tags").findValuesAsText("tag").contains(word));
            }
            // Once the node took it, the field is cleared for the next question.
            AppHarness.waitFor(scenario, 10, "the cleared field", a -> question.length() == 0 ? "" : null);
        }
    }
}
