package com.prirero.android.data;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Job: the diagnostics screen's "App logs" switch turns the app's logs on, a script's console
 * output among them. (A class of its own: the seed event activates once a JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogsTest {

    @Test
    public void appLogsSwitchShowsAScriptsConsole() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The switch lives on the diagnostics screen, which opens only after the password.
            DiagnosticsTest.answerPassword(scenario, "PASSWORD_PLACEHOLDER_1");
            Fragment diagnostics = AppHarness.waitFor(scenario, 10, "the diagnostics screen",
                    a -> a.getSupportFragmentManager().findFragmentByTag("diagnostics"));
            // Set on the main thread and before the script runs, so the script's console output is
            // logged.
            scenario.onActivity(a -> ((SwitchCompat) diagnostics.getView().findViewById(R.id.app_logs_switch)).setChecked(true));
            AppHarness.runScript("tests/console", "text", "Hello from a script");
            // ShadowLog collects what went through android.util.Log during the test.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Hello from a script")));
        }
    }
}
