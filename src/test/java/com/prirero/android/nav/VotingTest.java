package com.prirero.android.nav;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.VoteCommentNavFragment;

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
}
