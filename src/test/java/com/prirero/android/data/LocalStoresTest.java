package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job: the local stores. Activation leaves the event in the me document (Couchbase and its
 * key-value copy) and its documents in the event database; the app started again (no event active
 * yet) lists it from there and opens its home from the local database. A corrupt event database
 * ends the opening in the error its code shows (the corruption handler's re-sync is bound to the
 * SQLCipher storage of a device build, which this build's storage is not).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theInstalledEventReopensFromTheLocalStores() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        PrireRoEvent event;
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            event = app.getActiveEvent();
            // The event must be in both stores: the Couchbase me document and its key-value copy.
            Map<String, Object> me = MeDoc.getCblPrireRoDb().get(Map.class, MeDoc.DOCUMENT_ID);
            assertTrue(((Map<String, Object>) me.get("events")).containsKey("seedevent01"));
            MeDoc kept = new KeyValueDb("MeDatabase").get(MeDoc.DOCUMENT_ID, MeDoc.class);
            assertTrue(kept.getEvents().containsKey("seedevent01"));
            assertEquals("nav_home", event.getDeviceDatabase().get(Map.class, "nav_home").get("_id"));
        }

        app.setActiveEvent(null); // as the app's process starts again
        // A launch with no link and no active event, so the app starts from its event list.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            tapTheEvent(scenario);
            Fragment home = AppHarness.waitFor(scenario, 30, "the event's home",
                    a -> a.getSupportFragmentManager().findFragmentByTag("home"));
            AppHarness.waitFor(scenario, 10, "the home's blocks",
                    a -> AppHarness.visibleTexts(home.getView()).contains("Welcome to the Seed Event") ? true : null);
        }

        app.setActiveEvent(null);
        // Closed before its file is overwritten, so the next opening reads what is on disk.
        event.getDeviceDatabase().getDatabase().close();
        File file = new File(new File(app.getCouchbaseManager().getDirectory(), "dbdev-ev-seedevent01.cblite2"), "db.sqlite3");
        // 8192 bytes of filler that is no SQLite file, so opening the event fails.
        byte[] junk = new byte[8192];
        Arrays.fill(junk, (byte) 7);
        Files.write(file.toPath(), junk);
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            tapTheEvent(scenario);
            List<String> error = AppHarness.waitFor(scenario, 30, "the error dialog", a -> {
                for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                    if (f.getTag() != null && f.getTag().startsWith("error_dialog") && ((DialogFragment) f).getDialog() != null) {
                        return AppHarness.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                    }
                }
                return null;
            });
            assertEquals(Arrays.asList("The operation failed. (Error 1481).", "OK"), error);
            // After the error the event list stays resumed: the failed opening does not leave it.
            scenario.onActivity(a -> assertTrue(a.getSupportFragmentManager().findFragmentByTag("events").isResumed()));
        }
    }

    private static void tapTheEvent(ActivityScenario<PrireRoActivity> scenario) {
        Fragment events = AppHarness.waitFor(scenario, 20, "the event list",
                a -> a.getSupportFragmentManager().findFragmentByTag("events"));
        View row = AppHarness.waitFor(scenario, 10, "the event's row", a -> AppHarness.findText(events.getView(), "Seed Event"));
        // The text itself may not take clicks; climbs to the first clickable ancestor, the row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // A final copy for the lambda.
        View tapped = row;
        scenario.onActivity(a -> assertTrue(tapped.performClick()));
    }
}
