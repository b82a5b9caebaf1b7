/*
 * Opens the new-message nav without context, picks a recipient through its autocomplete field,
 * sends, and checks that the stored document starts a new conversation and that the nav closes
 * afterwards. Messaging.pick and typeAndSend drive the screen, and AppHarness.eventDoc reads the
 * result from the event database.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.ui.views.PrireRoEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A new message goes to the people picked from the node's people list, starts a new conversation
 * in the event database, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    @Test
    public void writeToAPickedPersonStartsAConversation() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_newmessage");
            PrireRoEditText to = nav.getView().findViewById(R.id.autocompleteContainer);
            // Two typed letters are enough; pick waits until the suggestions offer the full name
            // and then taps that entry, after which the name shows on the screen.
            Messaging.pick(scenario, to.getEditText(), "Bo", "Bob Example");
            NavSetup.waitForText(scenario, nav, "Bob Example");

            scenario.onActivity(a -> Messaging.typeAndSend(nav.getView().findViewById(R.id.action_edit_text), "Lunch at noon?"));
            Map<String, Object> sent = AppHarness.waitFor(scenario, 10, "the stored message", a ->
                    AppHarness.eventDoc(d -> "Lunch at noon?".equals(d.get("body"))));
            // A first message carries root as its previous message id, where a reply carries the
            // id of the earlier message; the new conversation id is only checked against the empty
            // string.
            assertEquals("root", sent.get("previous_message_id"));
            assertNotEquals("", sent.get("conversation_id"));
            assertEquals("Ada Example", sent.get("sender"));
            assertEquals(Collections.singletonList("Bob Example"), sent.get("recipients"));
            // The tenants are the sender p1001 and the picked person p1002, in that order.
            assertEquals(Arrays.asList("p1001", "p1002"), sent.get("fp_tenants"));
            // A send with a recipient removes the fragment, unlike the send without one in
            // MessagingRulesTest, which keeps the screen open.
            AppHarness.waitFor(scenario, 10, "the screen closed",
                    a -> a.getSupportFragmentManager().findFragmentByTag("nav_t_newmessage") == null ? "" : null);
        }
    }
}
