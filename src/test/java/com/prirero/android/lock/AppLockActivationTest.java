package com.prirero.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * With the app lock on, activating the seed event asks for a PIN on the event's theme, under the
 * bundled title's text, then shows the event's home. A class of its own, as each test that
 * activates has (a JVM each).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivationTest {

    @Test
    public void activatingTheSeedEventAsksForAPinThenShowsItsHome() throws Exception {
        // The lock is on before launch, so the activation finds it set.
        AppLockSettings.enable(Map.of());
        AppHarness.useDevice();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC123")) {
            // Activation plus loading the event can take long, hence the larger wait.
            SetLockFragment set = (SetLockFragment) AppHarness.waitFor(scenario, 60, "the set-PIN screen",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment"));
            // A literal, not the bundle lookup: an unresolved key would show the key itself.
            assertEquals("the title shows text, not its key", "Set a PIN",
                    ((TextView) set.getView().findViewById(R.id.lock_title)).getText().toString());
            // The first entry is typed; submitting the confirm field sends both.
            set.getPasswordEditText().setText("1234");
            AppLockTest.submit(set.getPasswordConfirmEditText(), "1234");
            AppHarness.waitFor(scenario, 30, "the event's home", activity -> {
                Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
                return home != null && home.isVisible() ? home : null;
            });
            // Once the home shows, no lock fragment may be left over it.
            scenario.onActivity(activity -> assertNull("the PIN is set",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));
        }
    }
}
