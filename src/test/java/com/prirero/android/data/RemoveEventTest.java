package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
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
 * runs it): the node revokes the activation, the event's local database is deleted, the me
 * document drops the event and the app goes back to the landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveEventTest {

    @Test
    public void logoutRemovesTheEventAndItsDatabase() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            PrireRoApplication app = PrireRoApplication.getInstance();
            PrireRoEvent event = app.getActiveEvent();
            String dbName = PrireRoApi.getEventLocalDatabaseName(event);
            assertTrue(app.getCouchbaseManager().getAllDatabaseNames().contains(dbName));

            scenario.onActivity(a -> PrireRoUri.parse("prirero://logout").getFunction()
                    .execute(a.getSupportFragmentManager().findFragmentByTag("home")));
            Fragment shown = AppHarness.waitFor(scenario, 30, "the landing page", a -> {
                Fragment f = a.getSupportFragmentManager().findFragmentByTag("landing_fragment");
                return f != null && f.isResumed() ? f : null;
            });
            AppHarness.waitFor(scenario, 10, "the event's database deleted",
                    a -> app.getCouchbaseManager().getAllDatabaseNames().contains(dbName) ? null : true);
            scenario.onActivity(a -> {
                assertNull(app.getActiveEvent());
                assertNull(a.getSupportFragmentManager().findFragmentByTag("home"));
                assertNull(a.getSupportFragmentManager().findFragmentByTag("spotman"));
                assertFalse(MeDoc.getCachedMeDocument().hasEventsOrAccounts());
            });
            assertTrue(AppHarness.visibleTexts(shown.getView()).contains("Get started"));

            // the directory service now answers that this activation's access is revoked
            URL url = new URL(AppHarness.STAND_IN + "/ds/api/v1/eid/seedevent01");
            HttpURLConnection ds = (HttpURLConnection) url.openConnection();
            ds.setRequestProperty("X-Auth-Key", event.getServerAuthKey());
            try (InputStream in = ds.getInputStream()) {
                assertEquals(true, new ObjectMapper().readValue(in, Map.class).get("revoke_app_access"));
            }
        }
    }
}
