package com.prirero.android.appscripts;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.context.AsNode;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Starts the app and gives it the seed event (person p1001, code ABC123) as its active event, set
 * up through the app's own classes as activation and the sync leave it: the node's database,
 * the script context's event values, the settings and the appscripts document of the seed.
 */
final class ScriptEvent {

    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final File SEED = new File("stubs/server/seed");

    private ScriptEvent() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T seed(String file, Class<T> type) throws Exception {
        return ObjectMapperFactory.getObjectMapper().readValue(new File(SEED, file), type);
    }

    @SuppressWarnings("unchecked")
    static ActivityScenario<PrireRoActivity> start() throws Exception {
        // Called before launch, so the app starts already pointed at AppHarness.STAND_IN.
        AppHarness.useStandIn();
        ActivityScenario<PrireRoActivity> scenario = AppHarness.launch();
        Map<String, Object> fields = seed("event.json", Map.class);
        // Activation values for person p1001, set on top of the seed's event document.
        fields.put("actcode", "ABC123");
        fields.put("pid", "p1001");
        fields.put("cloudinstance", AppHarness.STAND_IN);
        fields.put("initial_load_completed", false);
        PrireRoEvent event = ObjectMapperFactory.getObjectMapper().convertValue(fields, PrireRoEvent.class);
        PrireRoServer node = new PrireRoServer(new URL(event.getNodeUrl()), event);
        // The event's remote database is on its node, named "dbnode-ev-" plus the event id.
        event.setEventRemoteDatabase(new PrireRoDatabase(node, "dbnode-ev-" + event.getEventId()));
        event.setSettingsDocument(SettingsDocument.newInstance(seed("docs/settings.json", Map.class)));
        event.setTranslationDocument(seed("docs/i18n.json", Map.class));
        PrireRoApplication.getInstance().setActiveEvent(event);

        // The script context holds these as static fields and reads them from here, as activation
        // would set them.
        AsEvent.eid = event.getEventId();
        AsEvent.pid = event.getPersonId();
        AsEvent.actcode = event.getActcode();
        AsNode.setNodeInfo(PrireRoApi.getNodeApiEventUrl(event), event.getNodeDbUuid());
        // Only p1001's record becomes the active person; if it were missing, the properties would
        // stay unset.
        for (Map<String, Object> person : (List<Map<String, Object>>) seed("persons.json", List.class)) {
            if ("p1001".equals(person.get("pid"))) {
                AsActPax.setProperties(ActivatedPerson.newInstance(person).mapRepresentation());
            }
        }
        // The scripts are loaded last, after the event context they read.
        AppScripts.INSTANCE.setSources(seed("docs/appscripts.json", Map.class));
        return scenario;
    }

    /**
     * Closes the app, drops the translations helper that read the event's texts and points the
     * app back at its own directory service, so later tests start as a fresh install.
     */
    static void stop(ActivityScenario<PrireRoActivity> scenario) {
        scenario.close();
        TrHelper.instance = null;
        DirectoryService.setCustomDsUrl("");
    }
}
