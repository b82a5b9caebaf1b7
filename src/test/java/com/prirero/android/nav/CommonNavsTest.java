package com.prirero.android.nav;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonNavsTest {

    @Test
    public void enumNavShowsItsRows() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_agenda");
            assertTrue(nav instanceof EnumNavFragment);
            List<String> texts = AppHarness.waitFor(scenario, 10, "the enum rows", a -> {
                List<String> t = AppHarness.visibleTexts(nav.getView());
                return t.contains("Keynote") ? t : null;
            });
            System.out.println("enum nav shows: " + texts);
            assertTrue(texts.contains("Opening"));
        }
    }
}
