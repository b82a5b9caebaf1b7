package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A conversation nav without a send script keeps a sent message in the event database (replication
 * then carries it to the node) and shows it in the thread at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void aSentMessageIsShownAndStoredForTheOthers() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment nav = Messaging.openTeamConversation(scenario);
            assertTrue(nav instanceof ConversationNavFragment);
            // Someone else's message shows its sender.
            NavSetup.waitForText(scenario, nav, "Bob Example\nWelcome to the team");

            // The surrounding spaces are trimmed: both the thread and the stored body hold the
            // text without them.
            scenario.onActivity(a -> Messaging.typeAndSend(nav.getView().findViewById(R.id.action_edit_text),
                    "  See you at the keynote "));
            NavSetup.waitForText(scenario, nav, "See you at the keynote");
            // The cleared field hides the send button.
            assertEquals(View.GONE, nav.getView().findViewById(R.id.action_edit_text).findViewById(R.id.button).getVisibility());

            // Stored in the event database, found by its body.
            Map<String, Object> sent = AppHarness.waitFor(scenario, 10, "the stored message", a ->
                    AppHarness.eventDoc(d -> "See you at the keynote".equals(d.get("body"))));
            assertEquals("mail", sent.get("fp_type"));
            assertEquals("conv_team", sent.get("conversation_id"));
            // Links to the thread's last message before this one.
            assertEquals("msg_team_1", sent.get("previous_message_id"));
            assertEquals("p1001", sent.get("fp_owner"));
            assertEquals("Ada Example", sent.get("sender"));
            assertEquals(Collections.singletonList("Bob Example"), sent.get("recipients"));
            // Tenants are the sender and the other member, sender first.
            assertEquals(Arrays.asList("p1001", "p1002"), sent.get("fp_tenants"));
            // The upstream replication takes it to the node's incoming database.
            AppHarness.waitFor(scenario, 20, "the message on the node",
                    a -> Messaging.get("/dbnode-evinq-seedevent01/" + sent.get("_id")));
        }
    }
}
