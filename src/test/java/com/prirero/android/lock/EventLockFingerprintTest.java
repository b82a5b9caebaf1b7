/*
 * Installs the key store provider and makes Robolectric's fingerprint manager report hardware and
 * one enrolled finger. It then sets a PIN, locks the seed event by script, checks that the lock
 * offers the fingerprint item, and unlocks with the finger. The sensor is set up before the lock
 * is shown, because the test expects the item to be on the lock's menu.
 */
package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockFingerprintTest.menu;
import static com.prirero.android.lock.AppLockFingerprintTest.sensor;
import static com.prirero.android.lock.AppLockFingerprintTest.unlockByFinger;
import static com.prirero.android.lock.EventLockTest.eventLockOnScreen;
import static com.prirero.android.lock.EventLockTest.runScript;
import static com.prirero.android.lock.EventLockTest.setPin;
import static com.prirero.android.lock.EventLockTest.waitUnlocked;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fingerprint unlock of the event lock (the seed event's settings allow it), with Robolectric's
 * fingerprint manager as the device's sensor and an enrolled finger.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockFingerprintTest {

    @Test
    public void anEnrolledFingerOpensTheEventLock() throws Exception {
        // Registered before the activity starts; if an earlier test in the same JVM already
        // installed it, this call adds nothing.
        DeviceKeyStore.install();
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The PIN is set first, so the lock script has a lock to show.
            setPin(scenario, "1234");
            runScript(scenario, "event_lock/lock");
            Fragment lock = eventLockOnScreen(scenario);
            assertNotNull("a sensor: the fingerprint item", menu(lock).findItem(R.id.fingerprint_menu));
            unlockByFinger(lock);
            waitUnlocked(scenario);
        }
    }
}
