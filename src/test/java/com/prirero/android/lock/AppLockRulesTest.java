/*
 * Checks the rules set through AppLockSettings.enable. The first test sets min_length 6 and
 * expiration_time 10, asks for the set-lock screen by command, and sees a 4-digit PIN refused with
 * the length error and a differing confirmation refused with the mismatch error, with nothing
 * saved; a matching 6-digit PIN is saved and nine minutes in the background leave no lock. The
 * second sets max_failed_attempts 2 on a lock with a mail account: the second wrong PIN mails the
 * reset and hides the PIN field, and of two reset tokens only the latest opens the set-lock
 * screen, once.
 */
package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.lockOnScreen;
import static com.prirero.android.lock.AppLockTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The app lock's rules: a PIN shorter than min_length and a confirmation that differs are refused;
 * a stay in the background shorter than expiration_time doesn't lock; after max_failed_attempts
 * wrong PINs the reset is mailed by itself; a reset link works once, and only the latest one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockRulesTest {

    @Test
    public void shortOrMismatchedPinsAreRefusedAndAShortBackgroundStaysOpen() throws Exception {
        // expiration_time 10 is checked against a 9-minute stay below; min_length 6 makes 1234 too
        // short.
        AppLockSettings.enable(Map.of("min_length", 6, "expiration_time", 10));
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            // Sent on the main thread with the activity's fragment manager, which hosts the lock
            // fragment lockOnScreen then finds.
            scenario.onActivity(activity -> AppLockManager.getInstance()
                    .fetchLockCommand(LockCommand.SHOW_SET_LOCK, activity.getSupportFragmentManager()));
            SetLockFragment set = (SetLockFragment) lockOnScreen(scenario);
            TextInputLayout pin = set.getView().findViewById(R.id.passwordTextInputLayout);
            TextInputLayout confirm = set.getView().findViewById(R.id.passwordConfirmTextInputLayout);

            set.getPasswordEditText().setText("1234");
            AppLockTest.submit(set.getPasswordConfirmEditText(), "1234");
            // The expected text is formatted with 6, the min_length set above; getError gives a
            // CharSequence, so String.valueOf makes it comparable to the String.
            assertEquals(TrHelper.getInstance().findBundledAndFormat("app_lock.error.password_length", 6),
                    String.valueOf(pin.getError()));
            set.getPasswordEditText().setText("123456");
            // Long enough this time, but the confirmation 123457 differs, so the error lands on
            // the confirm field instead.
            AppLockTest.submit(set.getPasswordConfirmEditText(), "123457");
            assertEquals(TrHelper.getInstance().findBundled("app_lock.error.password_different"),
                    String.valueOf(confirm.getError()));
            // Neither refused attempt stored a PIN.
            assertFalse("nothing is saved", AppLockManager.getInstance().isLockSet());

            set.getPasswordEditText().setText("123456");
            // A matching 6-digit PIN and confirmation, so this one is saved.
            AppLockTest.submit(set.getPasswordConfirmEditText(), "123456");
            scenario.moveToState(Lifecycle.State.CREATED);
            // Nine minutes in CREATED is one short of expiration_time 10, so resuming must not
            // bring the lock up; play(1000) gives a lock time to appear before the check.
            play(Duration.ofMinutes(9).toMillis());
            scenario.moveToState(Lifecycle.State.RESUMED);
            play(1000);
            scenario.onActivity(activity -> assertNull("9 of 10 minutes away: no lock",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));
        }
    }

    @Test
    public void theLastWrongPinMailsTheResetAndOnlyTheLatestLinkWorksOnce() throws Exception {
        AppHarness.useStandIn();
        // With two attempts allowed, the first wrong PIN shows the error formatted with 1 and the
        // second is the last one.
        AppLockSettings.enable(Map.of("max_failed_attempts", 2));
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            // Reuses the reset test's setup: PIN 1234, a stored email account and the lock on
            // screen after six minutes away.
            ShowLockFragment lock = AppLockResetTest.lockedWithAnAccount(scenario);
            lock.getPasswordEditText().setText("9999");
            lock.getLockDialBackground().performClick();
            play(3000);
            TextInputLayout pin = lock.getView().findViewById(R.id.passwordTextInputLayout);
            assertEquals(TrHelper.getInstance().findBundledAndFormat("app_lock.error.password_wrong", 1),
                    String.valueOf(pin.getError()));
            lock.getPasswordEditText().setText("8888");
            lock.getLockDialBackground().performClick();
            // The check answers true only when the latest toast is the email_sent text, so another
            // toast does not end the wait.
            AppHarness.waitFor(scenario, 10, "the reset mailed", activity -> TrHelper.getInstance()
                    .findBundled("app_lock.forgot_password.email_sent").equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            List<String> shows = AppHarness.visibleTexts(lock.getView());
            System.out.println("After the last wrong PIN: " + shows);
            // The expected line joins forced_recovery_sent, a space, the account's address, a
            // blank line and hint_recover; shows.toString() is the failure message.
            assertTrue(shows.toString(), shows.contains(TrHelper.getInstance().findBundled("app_lock.error.forced_recovery_sent")
                    + " ada@example.com\n\n" + TrHelper.getInstance().findBundled("app_lock.error.hint_recover")));
            assertEquals("no PIN field", View.GONE, pin.getVisibility());
            assertNull("no PIN change", ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu().findItem(R.id.edit_menu));
            // The token of the forced reset, kept to show it stops working once a newer reset is
            // asked for.
            String first = ResetAppDataManager.getInstance().getResetAppCodeInfo().getResetToken();

            // "Forgot" again: the first link has expired.
            AppLockResetTest.forgot(scenario, lock);
            // Read after the second request, so it is that request's token.
            String latest = ResetAppDataManager.getInstance().getResetAppCodeInfo().getResetToken();
            String expired = TrHelper.getInstance().findBundled("app_lock.forgot_password.code_expired");
            // Opening the first link after a newer request gives the expired toast and leaves the
            // lock up.
            EventLockResetTest.openLink(scenario, "com.prirero.megme15://resetAppLock?token=" + first);
            play(1000);
            assertEquals(expired, ShadowToast.getTextOfLatestToast());
            assertTrue("the lock stays", lock.isVisible());
            // The latest link puts a SetLockFragment in app_lock_fragment's place, which the check
            // below confirms.
            EventLockResetTest.openLink(scenario, "com.prirero.megme15://resetAppLock?token=" + latest);
            lockOnScreen(scenario);
            scenario.onActivity(activity -> assertTrue(activity.getSupportFragmentManager()
                    .findFragmentByTag("app_lock_fragment") instanceof SetLockFragment));
            // Cleared so the expired toast below can only come from the second use of the same
            // link.
            ShadowToast.reset();
            EventLockResetTest.openLink(scenario, "com.prirero.megme15://resetAppLock?token=" + latest);
            play(1000);
            assertEquals("a link works once", expired, ShadowToast.getTextOfLatestToast());
        }
    }
}
