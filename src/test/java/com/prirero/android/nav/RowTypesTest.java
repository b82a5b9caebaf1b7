/*
 * Opens the nav_t_rows nav under the event theme and checks that one text from each row type
 * appears among the texts the nav shows. The check is a containment, so extra texts and their
 * order do not matter, and the empty row, which shows no text, goes unchecked.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each row type that other nav tests don't show renders its row with its texts (the empty row is
 * a blank spacer).
 */
@RunWith(RobolectricTestRunner.class)
public class RowTypesTest {

    @Test
    public void everyRowTypeRendersItsRow() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.applyEventTheme(scenario);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_rows");
            List<String> texts = NavSetup.waitForText(scenario, nav, "Banner row");
            // The list's own toString is the failure message, so a missing row shows next to the
            // texts that were found.
            assertTrue(texts.toString(), texts.containsAll(List.of("Banner row", "Image text row",
                    "Image double row", "Its subtitle", "Full image row", "Person row", "Mail row",
                    "Menu header row", "Menu section row", "Profile row", "Sync row", "Plain row", "Old session row")));
        }
    }
}
