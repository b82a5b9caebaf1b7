package com.prirero.android.nav;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appreload.intents.DocChangedIntent;
import com.prirero.android.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app settings screen opened by prirero://openappsettings, and a home nav that reloads when
 * the change feed reports its document changed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndReloadTest {

    @Test
    public void openAppSettingsShowsTheSettingsScreen() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.run(scenario, "prirero://openappsettings");
            Fragment settings = NavSetup.waitForFragment(scenario, "app_settings");
            assertTrue(settings instanceof SettingsFragment);
            PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings;
            // the seed event has no iBeacons: its beacon switches are taken off the screen
            assertNull(screen.findPreference("beacons_scanning"));
            assertNull(screen.findPreference("beacons_background_scanning"));
            // The lock-code preference stays, which shows the screen was built and only the beacon
            // entries were taken off.
            assertNotNull(screen.findPreference("edit_lock_code"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeNavReloadsWhenItsDocumentChanges() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            // _rev is dropped and _id replaced so the copy goes in as its own document, nav_home1,
            // next to nav_t_enum.
            Map<String, Object> home = new HashMap<>(db.get(Map.class, "nav_t_enum"));
            home.remove("_rev");
            home.put("_id", "nav_home1");
            // home is replaced by what create returns, so the later update starts from the created
            // document.
            home = db.create(home);
            NavSetup.showHome(scenario, "nav_home1");
            Fragment nav = NavSetup.waitForFragment(scenario, "home");
            NavSetup.waitForText(scenario, nav, "Venue");

            // Rows live under el; row 1's render mapping holds the title that showed as Venue, and
            // changing the mapping in place changes home, which update then stores.
            List<Map<String, Object>> rows = (List<Map<String, Object>>) home.get("el");
            Map<String, Object> mapping = (Map<String, Object>) ((Map<String, Object>) rows.get(1).get("render")).get("mapping");
            mapping.put("title", "Venue moved");
            HashMap<String, Object> changed = new HashMap<>(db.update(home));
            // what the change feed broadcasts for a replicated document
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                    .sendBroadcast(new DocChangedIntent("nav_home1", changed));
            // Idling the main looper for five seconds of looper time lets any delayed reload work
            // posted by the broadcast run before the texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            List<String> texts = NavSetup.waitForText(scenario, nav, "Venue moved");
            // The old title must be gone, not only the new one present, which tells a reload apart
            // from an extra row.
            assertTrue(texts.toString(), !texts.contains("Venue"));
        }
    }
}
