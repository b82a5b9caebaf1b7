/*
 * Runs four scenes in one activated seed event, popping the back stack before each next nav opens:
 * a conversation opened without context shows an error toast, a new message without a recipient
 * shows a hint and stays open, a Q&A session without a post method stores the question in the
 * event database for replication to the node, and a conversation whose send_button action names a
 * script path hands the message to that script. The scenes share the event database, so the null
 * lookup after the second scene covers the texts sent in both of the first two.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * What the messaging and Q&A screens refuse, where a question goes without the node's API, and
 * a send script taking over a conversation's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingRulesTest {

    @Test
    public void nothingIsSentWithoutAConversationOrARecipientAndQuestionsReplicateWithoutTheApi() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // A conversation opened without its context has no conversation to send to.
            Fragment chat = NavSetup.openNav(scenario, "nav_t_conversation");
            // The wait ends once any toast text exists; the assertion checks only the bracketed
            // code at the end, so the wording before it may change.
            AppHarness.waitFor(scenario, 5, "the error toast", a -> ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(1283)"));
            // Sending is still tried after the error so the later event lookup can show nothing
            // was stored for it.
            scenario.onActivity(a -> Messaging.typeAndSend(chat.getView().findViewById(R.id.action_edit_text), "Anyone there?"));
            // popBackStackImmediate pops synchronously on the main thread, so the next nav does
            // not open while the pop is still pending.
            scenario.onActivity(a -> a.getSupportFragmentManager().popBackStackImmediate());

            // A new message needs someone to go to; the screen stays open.
            ShadowToast.reset();
            Fragment write = NavSetup.openNav(scenario, "nav_t_newmessage");
            scenario.onActivity(a -> Messaging.typeAndSend(write.getView().findViewById(R.id.action_edit_text), "Hello?"));
            // Since the toast record was reset before this scene, this wait can only end on a
            // toast raised here, not on the earlier error.
            AppHarness.waitFor(scenario, 5, "the hint toast", a -> ShadowToast.getTextOfLatestToast());
            // waitForFragment succeeds only while the fragment is still found with a view, so a
            // send that closed the screen fails here after ten seconds.
            assertNotNull(NavSetup.waitForFragment(scenario, "nav_t_newmessage"));
            // One lookup covers both refused texts; no stored document may carry either body.
            assertNull(AppHarness.eventDoc(d -> "Anyone there?".equals(d.get("body")) || "Hello?".equals(d.get("body"))));
            scenario.onActivity(a -> a.getSupportFragmentManager().popBackStackImmediate());

            // A session that names no post method takes questions into the event database, for
            // replication to carry them to the node.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_qna\","
                    + "\"data\":{\"_id\":\"is_panel\",\"comments\":{\"enabled\":true,\"confirm\":\"server\"}}}");
            Fragment qna = NavSetup.waitForFragment(scenario, "nav_t_qna");
            EditText question = AppHarness.waitFor(scenario, 10, "the question field",
                    a -> (EditText) qna.getView().findViewById(R.id.edit_question));
            // Text and tap happen in one block on the main thread, so the click sees the field
            // already filled.
            scenario.onActivity(a -> {
                question.setText("Is there a recording?");
                qna.getView().findViewById(R.id.button_send_question).performClick();
            });
            Map<String, Object> stored = AppHarness.waitFor(scenario, 10, "the stored question",
                    a -> AppHarness.eventDoc(d -> "Is there a recording?".equals(d.get("comment"))));
            // The stored question takes its session id from the nav's data._id and its owner from
            // the active user, the same p1001 as in the conversation tests.
            assertEquals("qna_comment", stored.get("fp_type"));
            assertEquals("sandbox", stored.get("status"));
            assertEquals("is_panel", stored.get("interactivesessionid"));
            assertEquals("p1001", stored.get("fp_owner"));
            AppHarness.waitFor(scenario, 20, "the question on the node",
                    a -> Messaging.get("/dbnode-evinq-seedevent01/" + stored.get("_id")));
            // Reaching the node must not also put the question into the tag cloud for the same
            // session.
            assertFalse("no tag-cloud entry", Messaging.get("/api/v1/eid/seedevent01/tagcloud/cloudentry?interactivesessionid=is_panel")
                    .contains("recording"));

            // A conversation with a send script hands the message to it; what the script keeps is
            // shown.
            scenario.onActivity(a -> a.getSupportFragmentManager().popBackStackImmediate());
            // Only the actions.send_button.path entry differs from the conversation context that
            // Messaging.openTeamConversation passes.
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_conversation\",\"actions\":{\"send_button\":"
                    + "{\"path\":\"conversations/send\"}},\"_ds_ctx\":{\"conversation_id\":\"conv_team\","
                    + "\"participants\":{\"p1001\":\"Ada Example\",\"p1002\":\"Bob Example\"}}}");
            Fragment scripted = NavSetup.waitForFragment(scenario, "nav_t_conversation");
            NavSetup.waitForText(scenario, scripted, "Bob Example\nWelcome to the team");
            scenario.onActivity(a -> Messaging.typeAndSend(scripted.getView().findViewById(R.id.action_edit_text), "Sent by the script"));
            NavSetup.waitForText(scenario, scripted, "Sent by the script");
            Map<String, Object> kept = AppHarness.waitFor(scenario, 10, "the script's message",
                    a -> AppHarness.eventDoc(d -> "Sent by the script".equals(d.get("body"))));
            assertEquals("conv_team", kept.get("conversation_id"));
            assertEquals("p1001", kept.get("fp_owner"));
            // The script keeps the conversation id and owner but leaves out the recipients field
            // that a send without a script stores.
            assertNull("no legacy fields", kept.get("recipients"));
        }
    }
}
