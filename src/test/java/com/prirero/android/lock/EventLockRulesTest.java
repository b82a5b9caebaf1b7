/*
 * Sets a PIN, locks the event by script, and enters a wrong PIN three times, reading the error
 * text after the first two. It then polls the status script until it reports three wrong PINs.
 * Next it locks again and asks for a reset so that a token is saved. It opens a link whose token
 * is that token with "not-" in front, waits for the event's home, and checks that the lock and the
 * saved reset are both still there.
 */
package com.prirero.android.lock;

import static com.prirero.android.lock.EventLockTest.eventLockOnScreen;
import static com.prirero.android.lock.EventLockTest.runScript;
import static com.prirero.android.lock.EventLockTest.setPin;
import static com.prirero.android.lock.EventLockTest.tapOk;
import static com.prirero.android.lock.EventLockTest.typePin;
import static com.prirero.android.lock.EventLockTest.waitUnlocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.lock.event.managers.ResetEventDataManager;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event lock's rules: each wrong PIN counts down max_failed_attempts (3 in the seed) and is
 * reported to the script that locked; the last one closes the lock. A reset link with another
 * token than the one saved at "forgot" changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockRulesTest {

    /** The script event_lock/status: lock set | lock shown | wrong PINs reported | attempts left. */
    static Object status() throws Throwable {
        // Returns whatever the script returns; callers compare only its String.valueOf.
        return AppHarness.runScript("event_lock/status");
    }

    /**
     * Works only while the PIN set at 353 is not "0000". String.valueOf turns a missing error into
     * "null", so a failed assertion shows that text instead of throwing.
     */
    static String wrongPin(Fragment lock) {
        typePin(lock, R.id.password, "0000");
        tapOk(lock);
        return String.valueOf(((TextInputLayout) lock.getView().findViewById(R.id.passwordTextInputLayout)).getError());
    }

    @Test
    public void wrongPinsCountDownToClosingAndAnotherTokensLinkChangesNothing() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            setPin(scenario, "1234");
            runScript(scenario, "event_lock/lock");
            Fragment lock = eventLockOnScreen(scenario);
            // The seed allows 3 attempts, so the count goes 2, then 1. The text is compared
            // exactly as shown.
            assertEquals("Wrong PIN. 2 attempts left.", wrongPin(lock));
            assertEquals("Wrong PIN. 1 attempts left.", wrongPin(lock));
            // The third wrong PIN closes the lock, so there is no error to read; the test waits
            // for the unlocked state instead.
            typePin(lock, R.id.password, "0000");
            tapOk(lock);
            waitUnlocked(scenario);
            // Expected order: lock set true, lock shown false, 3 wrong PINs reported, 0 attempts
            // left.
            assertEquals("the script was told of each", "true|false|3|0",
                    AppHarness.waitFor(scenario, 10, "the script told", a -> {
                        try {
                            Object status = status();
                            // The status is polled until the reported count reaches 3, not read
                            // once.
                            return String.valueOf(status).contains("|3|") ? status : null;
                        } catch (Throwable e) {
                            // The lambda cannot throw a checked Throwable, so the failure is
                            // rethrown as an AssertionError.
                            throw new AssertionError(e);
                        }
                    }));

            runScript(scenario, "event_lock/lock");
            EventLockResetTest.forgot(scenario);
            // The token saved by forgot; the link below differs from it only by the "not-" prefix.
            String token = ResetEventDataManager.getInstance().get().getResetToken();
            EventLockResetTest.openLink(scenario, "com.prirero.megme15://resetLock?token=not-" + token);
            // The link's handling ends with the event's home back, and only then are the lock and
            // the saved reset checked.
            AppHarness.waitFor(scenario, 30, "the event's home again", activity ->
                    activity.getSupportFragmentManager().findFragmentByTag("sync") == null
                            && activity.getSupportFragmentManager().findFragmentByTag("home") != null ? true : null);
            Fragment shown = eventLockOnScreen(scenario);
            assertTrue("the lock stays", shown instanceof ShowLockFragment);
            assertFalse("the saved reset stays for the right link", ResetEventDataManager.getInstance().isEmpty());
        }
    }
}
