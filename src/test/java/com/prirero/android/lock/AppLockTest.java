/*
 * Walks one app-lock life cycle from a fresh start. The settings turn the lock on, and then the
 * set-lock screen is requested and a PIN is saved. The app goes to the background past the
 * expiration time, and the lock rejects a wrong PIN. The edit dialog survives a recreate and
 * closes on Cancel, and the PIN is changed so that only the new one unlocks. The static helpers
 * lockOnScreen, play and submit are package-visible, and EventLockTest imports play.
 */
package com.prirero.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * The app lock from the app's start: the set-lock screen the app asks for, the lock after the
 * background time, a wrong and the right PIN, and a PIN change.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Polls for up to 10 for the fragment tagged app_lock_fragment. It returns null while that
     * fragment is missing or hidden, which keeps the wait going. Callers fetch it again after a
     * recreate, because the earlier instance is then gone.
     */
    static Fragment lockOnScreen(ActivityScenario<PrireRoActivity> scenario) {
        return AppHarness.waitFor(scenario, 10, "the app lock on screen", activity -> {
            Fragment lock = activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment");
            return lock != null && lock.isVisible() ? lock : null;
        });
    }

    /** Runs the main looper with the clock moving, so the lock's animations play out. */
    static void play(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due.
        // This lets delayed callbacks and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void submit(TextView field, String text) {
        field.setText(text);
        // Sends the keyboard's Done action from the field, which is how the form is submitted
        // here. play(3000) then lets the result settle.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        play(3000);
    }

    @Test
    public void setShowUnlockAndEditTheAppLock() throws Exception {
        // expiration_time is 5. The six minutes spent in the background later must exceed it for
        // the lock to appear.
        AppLockSettings.enable(Map.of("expiration_time", 5));
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            // No PIN exists yet, so the later isLockSet check shows that the set-lock form saved
            // one.
            assertFalse(AppLockManager.getInstance().isLockSet());
            scenario.onActivity(activity -> AppLockManager.getInstance()
                    .fetchLockCommand(LockCommand.SHOW_SET_LOCK, activity.getSupportFragmentManager()));
            SetLockFragment set = (SetLockFragment) lockOnScreen(scenario);
            System.out.println("Set lock shows: " + AppHarness.visibleTexts(set.getView()));
            set.getPasswordEditText().setText("1234");
            // The first field is filled directly, and the confirm field is the one submitted, so
            // both fields hold the same PIN.
            submit(set.getPasswordConfirmEditText(), "1234");
            assertTrue("the PIN is saved", AppLockManager.getInstance().isLockSet());

            // Back from the background after the expiration time: the lock shows.
            scenario.moveToState(Lifecycle.State.CREATED);
            play(Duration.ofMinutes(6).toMillis());
            scenario.moveToState(Lifecycle.State.RESUMED);
            ShowLockFragment lock = (ShowLockFragment) lockOnScreen(scenario);
            System.out.println("Lock shows: " + AppHarness.visibleTexts(lock.getView()));
            lock.getPasswordEditText().setText("9999");
            // On the show-lock screen, tapping the dial background submits the PIN that was typed.
            lock.getLockDialBackground().performClick();
            play(3000);
            System.out.println("After a wrong PIN: " + AppHarness.visibleTexts(lock.getView()));
            assertTrue(lock.isVisible());

            // The edit dialog, restored with the lock after the activity is recreated, closes on Cancel.
            ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu()
                    .performIdentifierAction(R.id.edit_menu, 0);
            play(1000);
            // Recreating rebuilds the activity and its fragments, so the old lock reference is
            // stale. The edit dialog is a child fragment of the lock and is restored together with
            // it.
            scenario.recreate();
            lock = (ShowLockFragment) lockOnScreen(scenario);
            ((DialogFragment) lock.getChildFragmentManager().findFragmentByTag("app_lock_settings"))
                    .getDialog().findViewById(R.id.cancel).performClick();
            play(1000);
            assertNull("the restored edit dialog closes", lock.getChildFragmentManager().findFragmentByTag("app_lock_settings"));

            // Change the PIN from the lock's menu.
            ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu()
                    .performIdentifierAction(R.id.edit_menu, 0);
            play(1000);
            // getRootView goes from the OK button up to the dialog's whole view tree, so the three
            // PIN fields can be found there.
            View edit = ((DialogFragment) lock.getChildFragmentManager().findFragmentByTag("app_lock_settings"))
                    .getDialog().findViewById(R.id.ok).getRootView();
            System.out.println("Edit dialog shows: " + AppHarness.visibleTexts(edit));
            ((TextView) edit.findViewById(R.id.oldPasswordTextInputEditText)).setText("1234");
            ((TextView) edit.findViewById(R.id.newPasswordTextInputEditText)).setText("5678");
            ((TextView) edit.findViewById(R.id.newPasswordConfirmTextInputEditText)).setText("5678");
            edit.findViewById(R.id.ok).performClick();
            play(1000);
            assertNull("the edit dialog closes", lock.getChildFragmentManager().findFragmentByTag("app_lock_settings"));
            lock.getPasswordEditText().setText("1234");
            lock.getLockDialBackground().performClick();
            play(3000);
            // The old PIN is tried first. The lock still showing proves the change took effect.
            assertTrue("the old PIN no longer unlocks", lock.isVisible());
            lock.getPasswordEditText().setText("5678");
            lock.getLockDialBackground().performClick();
            play(3000);
            // A correct PIN removes the lock fragment entirely rather than only hiding it.
            scenario.onActivity(activity -> assertNull("the right PIN unlocks",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));
        }
    }
}
