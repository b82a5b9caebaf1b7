/*
 * Opens the team conversation, waits for its first message, opens Details from the action menu,
 * and checks that a member's role follows their name. It then renames the conversation and adds a
 * member found through search. Each change is confirmed by polling the document with _id
 * conv_team.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertEquals;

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
import java.util.List;

/**
 * The details of a conversation list its members; renaming it and adding a member run the nav's
 * scripts, which change the conversation document.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailsTest {

    @Test
    public void renameTheConversationAndAddAMember() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment chat = Messaging.openTeamConversation(scenario);
            // The sender's name and the message body are one text, joined by a newline.
            NavSetup.waitForText(scenario, chat, "Bob Example\nWelcome to the team");
            Messaging.tapAction(scenario, "Details");
            Fragment details = NavSetup.waitForFragment(scenario, "ConversationDetails");
            List<String> shown = NavSetup.waitForText(scenario, details, "Bob Example");
            // Visible texts come in screen order, so the role is the text right after the name.
            assertEquals(shown.toString(), "Speaker", shown.get(shown.indexOf("Bob Example") + 1));

            PrireRoEditText rename = details.getView().findViewById(R.id.rename);
            scenario.onActivity(a -> rename.getEditText().setText("Team Berlin"));
            Messaging.tapAction(scenario, "Save");
            // The new name reaches the document only after Save; chat_name holds it.
            AppHarness.waitFor(scenario, 10, "the renamed conversation",
                    a -> AppHarness.eventDoc(d -> "conv_team".equals(d.get("_id")) && "Team Berlin".equals(d.get("chat_name"))));

            PrireRoEditText add = details.getView().findViewById(R.id.addParticipant);
            // People are looked up on the node as the user types.
            Messaging.pick(scenario, add.getEditText(), "Cle", "Cleo Example");
            // The list is compared with equals, so it must hold exactly these three ids in this
            // order, with the new member last.
            AppHarness.waitFor(scenario, 10, "the new member",
                    a -> AppHarness.eventDoc(d -> "conv_team".equals(d.get("_id"))
                            && Arrays.asList("p1001", "p1002", "p1003").equals(d.get("members"))));
        }
    }
}
