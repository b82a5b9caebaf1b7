package com.prirero.android.appscripts;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.util.Map;

/**
 * Starts the app and gives it the seed event as its active event, with the seed's appscripts
 * document loaded through AppScripts, as the sync does once the event's databases are in.
 */
final class ScriptEvent {

    private ScriptEvent() {
    }

    @SuppressWarnings("unchecked")
    static ActivityScenario<PrireRoActivity> start() throws Exception {
        AppHarness.useStandIn();
        ActivityScenario<PrireRoActivity> scenario = AppHarness.launch();
        File seed = new File("stubs/server/seed");
        Map<String, Object> event = ObjectMapperFactory.getObjectMapper().readValue(new File(seed, "event.json"), Map.class);
        event.put("actcode", "ABC123");
        event.put("pid", "p1001");
        PrireRoApplication.getInstance().setActiveEvent(
                ObjectMapperFactory.getObjectMapper().convertValue(event, PrireRoEvent.class));
        AppScripts.INSTANCE.setSources(ObjectMapperFactory.getObjectMapper()
                .readValue(new File(seed, "docs/appscripts.json"), Map.class));
        return scenario;
    }

    /** Runs the script module at {@code path} and gives what it hands to done(), or throws its error. */
    static Object run(String path, Map<String, Object> params) throws Throwable {
        return AsExecutors.getAsExecutor().runScriptSynchronously(
                AppScripts.INSTANCE.getJsSourceCode(path), params, path, 10);
    }
}
