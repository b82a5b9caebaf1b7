/*
 * Drives app-lock unlocking on Robolectric's fingerprint shadow. Helpers fetch the shadow of the
 * fingerprint system service, read the lock toolbar's menu, tap the fingerprint item and report a
 * successful touch, and keep the activity in CREATED for six minutes before resuming it so the
 * lock comes back. The test turns the sensor off, enables the lock with default settings and saves
 * PIN 1234: the lock has no fingerprint item and the PIN opens it. With the sensor on and one
 * enrolled finger, the next lock opens by fingerprint and leaves useFingerprint set.
 */
package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.lockOnScreen;
import static com.prirero.android.lock.AppLockTest.play;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Map;

/**
 * Fingerprint unlock of the app lock, with Robolectric's fingerprint manager as the device: a
 * device without a sensor offers only the PIN; one with an enrolled finger opens the lock by it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockFingerprintTest {

    /**
     * Shadow.extract gives Robolectric's shadow of the FingerprintManager behind the application's
     * system service; its setters decide what the app sees as hardware and enrolled fingers.
     */
    static ShadowFingerprintManager sensor() {
        return Shadow.extract(PrireRoApplication.getInstance().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    static Menu menu(Fragment lock) {
        return ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu();
    }

    /** Taps the lock's fingerprint item, touches the sensor with an enrolled finger. */
    static void unlockByFinger(Fragment lock) {
        menu(lock).performIdentifierAction(R.id.fingerprint_menu, 0);
        play(1000);
        // The dialog is looked up by tag in the lock's child fragment manager, after play(1000)
        // following the tap.
        DialogFragment dialog = (DialogFragment) lock.getChildFragmentManager().findFragmentByTag("fingerprint_dialog");
        System.out.println("Fingerprint dialog shows: " + AppHarness.visibleTexts(dialog.getDialog().getWindow().getDecorView()));
        // authenticationSucceeds reports success to the callback the app handed to authenticate;
        // play(3000) follows so the unlock can finish.
        sensor().authenticationSucceeds();
        play(3000);
    }

    static void lockAfterSixMinutes(ActivityScenario<PrireRoActivity> scenario) {
        // CREATED stops the activity as a move to the background would; six minutes away is enough
        // under the settings used here for RESUMED to bring the lock up, which lockOnScreen relies
        // on.
        scenario.moveToState(Lifecycle.State.CREATED);
        play(Duration.ofMinutes(6).toMillis());
        scenario.moveToState(Lifecycle.State.RESUMED);
    }

    @Test
    public void noSensorFallsBackToThePinAndAnEnrolledFingerOpensTheLock() throws Exception {
        DeviceKeyStore.install();
        // The sensor is off before the lock is first built, so its menu gets no fingerprint item.
        sensor().setIsHardwareDetected(false);
        AppLockSettings.enable(Map.of());
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            // Stores PIN 1234 with an empty completion callback; it is the PIN the lock later
            // accepts.
            Injection.provideLockDataRepository().saveUserData(new LockData("1234"), () -> { });
            lockAfterSixMinutes(scenario);
            ShowLockFragment lock = (ShowLockFragment) lockOnScreen(scenario);
            // findItem returns null when the menu has no item with that id.
            assertNull("no sensor: no fingerprint item", menu(lock).findItem(R.id.fingerprint_menu));
            lock.getPasswordEditText().setText("1234");
            lock.getLockDialBackground().performClick();
            play(3000);
            scenario.onActivity(activity -> assertNull("the PIN opens it",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));

            // Sensor on with one enrolled finger before the next lock is built, so that lock's
            // menu offers the fingerprint item.
            sensor().setIsHardwareDetected(true);
            sensor().setDefaultFingerprints(1);
            lockAfterSixMinutes(scenario);
            lock = (ShowLockFragment) lockOnScreen(scenario);
            unlockByFinger(lock);
            scenario.onActivity(activity -> assertNull("the finger opens it",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));
            // useFingerprint of the stored LockData records that the finger was used.
            assertTrue("the next lock asks for the finger first",
                    Injection.provideLockDataRepository().getUserData().useFingerprint());
        }
    }
}
