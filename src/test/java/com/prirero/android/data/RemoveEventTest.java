package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Job: the person logs out of the installed event (prirero://logout, as a menu row or button
 * runs it): the node revokes the activation, the event's local database and its key-value settings
 * are deleted, the me document drops the event and the app goes back to the event list or the
 * landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveEventTest {

    @Test
    public void logoutRemovesTheEventAndItsDatabase() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            PrireRoApplication app = PrireRoApplication.getInstance();
            PrireRoEvent event = app.getActiveEvent();
            // The name the Couchbase manager lists the event's database under.
            String dbName = PrireRoApi.getEventLocalDatabaseName(event);
            assertTrue(app.getCouchbaseManager().getAllDatabaseNames().contains(dbName));
            event.getEventSettingsDb().put("filters_nav_agenda", "day 1"); // as a list's filter keeps it

            // Runs the function the logout link parses to, on the main thread, with the home as
            // its fragment.
            scenario.onActivity(a -> PrireRoUri.parse("prirero://logout").getFunction()
                    .execute(a.getSupportFragmentManager().findFragmentByTag("home")));
            // the task reports before the me document's update ends, so either may show
            AppHarness.waitFor(scenario, 30, "the event list or the landing page", a -> {
                for (String tag : new String[] {"events", "landing_fragment"}) {
                    Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
                    if (f != null && f.isResumed()) {
                        return f;
                    }
                }
                return null;
            });
            // Waited for on its own, since the screen can change before the me document drops the
            // event.
            AppHarness.waitFor(scenario, 10, "the event gone from the me document",
                    a -> MeDoc.getCachedMeDocument().hasEventsOrAccounts() ? null : true);
            AppHarness.waitFor(scenario, 10, "the event's database deleted",
                    a -> app.getCouchbaseManager().getAllDatabaseNames().contains(dbName) ? null : true);
            scenario.onActivity(a -> {
                assertNull(app.getActiveEvent());
                assertNull(a.getSupportFragmentManager().findFragmentByTag("home"));
                assertNull(a.getSupportFragmentManager().findFragmentByTag("spotman"));
            });
            // Reading the removed key must throw; any value coming back fails the test.
            try {
                fail("the event's settings are gone, yet hold " + event.getEventSettingsDb().get("filters_nav_agenda"));
            } catch (KeyValueDb.KeyValueDbException gone) {
                // the key-value store has no such key any more
            }

            // the directory service now answers that this activation's access is revoked
            URL url = new URL(AppHarness.STAND_IN + "/ds/api/v1/eid/seedevent01");
            HttpURLConnection ds = (HttpURLConnection) url.openConnection();
            // The event's own auth key, still held by the object taken before the logout.
            ds.setRequestProperty("X-Auth-Key", event.getServerAuthKey());
            try (InputStream in = ds.getInputStream()) {
                // Compared with Boolean true, so a missing field or any other value fails.
                assertEquals(true, new ObjectMapper().readValue(in, Map.class).get("revoke_app_access"));
            }
        }
    }
}
