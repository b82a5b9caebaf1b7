package com.prirero.android.blocks;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;

import java.io.File;
import java.util.Map;

/**
 * The seed event of stubs/server set up on the device as activation leaves it: its local database
 * holds the seed documents, and it is the active event. Screens are then opened as the app opens
 * them, through an opennav function.
 */
final class SeedEvent {

    private static final File DOCS = new File("stubs/server/seed/docs");

    private SeedEvent() {
    }

    private static void install() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("seedevent01");
        event.setPersonId("p1001");
        PrireRoDatabase db = app.getDeviceServer().openDatabase(PrireRoApi.getEventLocalDatabaseName("seedevent01-p1001"), true);
        ObjectMapper mapper = new ObjectMapper();
        for (File file : DOCS.listFiles()) {
            Map<String, Object> doc = mapper.readValue(file, Map.class);
            doc.remove("_comment"); // as the stand-in serves them
            db.create(doc);
        }
        event.setDeviceDatabase(db);
        app.setActiveEvent(event);
    }

    /**
     * Waits for the app's first screen, installs the seed event and opens nav {@code navId} on it; returns the nav's view once it shows.
     */
    static View openNav(ActivityScenario<PrireRoActivity> scenario, String navId) throws Exception {
        Fragment root = AppHarness.waitFor(scenario, 10, "the first screen",
                activity -> activity.getSupportFragmentManager().findFragmentById(R.id.sync_container));
        install();
        scenario.onActivity(activity ->
                PrireRoUri.parse("prirero://opennav?{\"_id\":\"" + navId + "\"}").getFunction().execute(root));
        Fragment nav = AppHarness.waitFor(scenario, 10, navId,
                activity -> activity.getSupportFragmentManager().findFragmentByTag(navId));
        return AppHarness.waitFor(scenario, 10, navId + " view", activity -> nav.getView());
    }
}
