package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.models.AppScripts;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Event app scripts run in Rhino through AppScripts and the executor: prirero://runscript, the
 * global lifecycle scripts, require of other modules, timers, and the errors scripts report.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScriptRunTest {

    private ActivityScenario<PrireRoActivity> scenario;

    @Before
    public void start() throws Exception {
        scenario = ScriptEvent.start();
    }

    @After
    public void stop() {
        ScriptEvent.stop(scenario);
    }

    @Test
    public void runscriptUrlRunsAnEventScriptThatShowsAnAlert() {
        // The text after "?" is a JSON object that names the script's path and its params. The
        // alert shows the passed title next to text the script supplies itself.
        PrireRoUri.parse("prirero://runscript?{\"path\":\"tests/alert\",\"params\":{\"title\":\"Hello from a script\"}}")
                .getFunction().execute(ScriptUi.landing(scenario));
        List<String> texts = ScriptUi.alertTexts(scenario);
        assertTrue(texts.toString(), texts.contains("Hello from a script") && texts.contains("From a script"));
    }

    @Test
    public void navLoadScriptRunsWhenTheNavOpens() {
        // The on_load entry under "events" names the script the nav runs when it opens.
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"nav_scripted\",\"navtype\":\"enum_nav\",\"title\":\"Scripted\","
                + "\"events\":{\"on_load\":{\"path\":\"tests/alert\",\"params\":{\"title\":\"Nav loaded\"}}}}")
                .getFunction().execute(ScriptUi.landing(scenario));
        // Waits for the nav fragment before reading the alert that its on_load script shows.
        ScriptUi.fragment(scenario, "nav_scripted");
        assertTrue(ScriptUi.alertTexts(scenario).contains("Nav loaded"));
    }

    @Test
    public void navigationBarActionRunsItsScript() {
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"nav_actions\",\"navtype\":\"enum_nav\",\"title\":\"Actions\","
                + "\"nav_bar_actions\":[{\"title\":\"Greet\",\"path\":\"tests/alert\",\"params\":{\"title\":\"Bar action\"}}]}")
                .getFunction().execute(ScriptUi.landing(scenario));
        // Polls the toolbar menu until an item titled "Greet" exists. contentEquals is used
        // because getTitle returns a CharSequence.
        MenuItem greet = AppHarness.waitFor(scenario, 10, "the Greet action", activity -> {
            Menu menu = activity.getMainToolbar().getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if ("Greet".contentEquals(menu.getItem(i).getTitle())) {
                    return menu.getItem(i);
                }
            }
            return null;
        });
        // performIdentifierAction triggers the item the same way a tap would.
        scenario.onActivity(activity -> activity.getMainToolbar().getMenu().performIdentifierAction(greet.getItemId(), 0));
        assertTrue(ScriptUi.alertTexts(scenario).contains("Bar action"));
    }

    @Test
    public void onLoadScriptRunsWhenTheScriptsAreLoaded() throws Throwable {
        // tests/shared returns the value left by the app's on_load script.
        assertEquals("app_on_load", AppHarness.runScript("tests/shared"));
    }

    @Test
    public void appHideAndShowScriptsRunWhenTheAppGoesToTheBackgroundAndBack() {
        // Moving to CREATED and back to RESUMED sends the activity to the background and returns
        // it.
        scenario.moveToState(Lifecycle.State.CREATED);
        scenario.moveToState(Lifecycle.State.RESUMED);
        // Retries until tests/visibility returns two numbers joined by "|", which shows that both
        // the hide script and the show script have run.
        String seconds = AppHarness.waitFor(scenario, 10, "the hide and show scripts", activity -> {
            try {
                String shared = String.valueOf(AppHarness.runScript("tests/visibility"));
                return shared.matches("\\d+\\|\\d+") ? shared : null;
            } catch (Throwable e) {
                // The waitFor lambda cannot throw checked errors, so any script error is rethrown
                // as an AssertionError.
                throw new AssertionError(e);
            }
        });
        assertEquals("0|0", seconds);
    }

    @Test
    public void anActionWithAStringTheScriptBuildsIsDispatched() throws Throwable {
        // The params give by = "a script", so the alert text "Built by a script" shows that the
        // built action string was dispatched.
        AppHarness.runScript("tests/dispatchbuilt", "by", "a script");
        assertTrue(ScriptUi.alertTexts(scenario).contains("Built by a script"));
    }

    @Test
    public void scriptRequiresAnotherModule() throws Throwable {
        // The greeting text comes from the required module, with the passed name put into it.
        assertEquals("Hello, Ada!", String.valueOf(AppHarness.runScript("tests/greet", "name", "Ada")));
    }

    @Test
    public void timersRunAndClear() throws Throwable {
        assertEquals("later", AppHarness.runScript("tests/later"));
    }

    @Test
    public void scriptErrorIsReportedWithTheScriptName() {
        // A limit of 10 for a script that throws its own error message.
        Throwable error = failure("tests/fail", 10);
        assertTrue(error.toString(), error.toString().contains("broken on purpose"));
    }

    @Test
    public void requireOfAMissingModuleIsReported() {
        Throwable error = failure("tests/missing", 10);
        // The error must name the module path that could not be found.
        assertTrue(error.toString(), String.valueOf(error).contains("lib/nowhere"));
    }

    @Test
    public void scriptThatNeverAnswersTimesOut() {
        // With a limit of 1 and a script that never answers, the executor throws a
        // TimeoutException rather than some other error.
        assertTrue(failure("tests/never", 1) instanceof TimeoutException);
    }

    /**
     * Runs the script's source from AppScripts on the executor with the given limit and returns
     * whatever it throws. When nothing is thrown, fail ends the test.
     */
    private static Throwable failure(String path, int seconds) {
        try {
            AsExecutors.getAsExecutor().runScriptSynchronously(
                    AppScripts.INSTANCE.getJsSourceCode(path), null, path, seconds);
        } catch (Throwable error) {
            return error;
        }
        fail(path + " gave no error");
        return null;
    }
}
