/*
 * Checks the vote/comment nav: nav_t_vote must open as a VoteCommentNavFragment showing both
 * ballot options. On an activated seed event, the ballot title, the question form's send button
 * and its to-label must show the event's texts rather than their resource keys.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A vote/comment nav whose interactive session has voting on shows the ballot's options.
 */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

    @Test
    public void voteCommentNavShowsTheBallot() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_vote");
            assertTrue(nav instanceof VoteCommentNavFragment);
            List<String> texts = NavSetup.waitForText(scenario, nav, "Disagree");
            assertTrue(texts.toString(), texts.contains("Agree"));
        }
    }

    @Test
    public void theBallotAndTheQuestionFormShowTheEventsTextsNotTheirKeys() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Fragment vote = NavSetup.openNav(scenario, "nav_t_vote");
            NavSetup.waitForText(scenario, vote, "Disagree");
            // The vote_title view must not show the literal key vote_title, as it would if the key
            // were shown in place of the event's text.
            assertNotEquals("vote_title", ((TextView) vote.getView().findViewById(R.id.vote_title)).getText().toString());

            Fragment qna = NavSetup.openNav(scenario, "nav_t_qna");
            // The probe looks the button up only once the nav has a view, and gives null until
            // then.
            Button send = AppHarness.waitFor(scenario, 10, "the send button",
                    a -> qna.getView() == null ? null : (Button) qna.getView().findViewById(R.id.button_send_question));
            assertNotEquals("send_comment_btn", send.getText().toString());
            assertNotEquals("comment_to", ((TextView) qna.getView().findViewById(R.id.label_to)).getText().toString());
        }
    }
}
