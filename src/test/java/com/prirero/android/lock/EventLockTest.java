/*
 * Tests the event lock of the seed event through the scripts the event runs. setPin runs
 * event_lock/set, fills both PIN fields and waits for the lock fragment to go away.
 * event_lock/lock then shows the lock screen, where a wrong PIN reports the attempts left and the
 * right PIN unlocks. The PIN is then changed through edit_lock_code in the app settings, and a
 * second lock run checks that only the new PIN opens it. All links run on the main thread against
 * the fragment tagged home.
 */
package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.set.SetLockFragment;
import com.prirero.android.lock.event.show.ShowLockFragment;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The event lock from the app's start: the seed event's settings turn it on, and its scripts
 * (event_lock/set, event_lock/lock, through AsLock) ask for a PIN and lock the event; a wrong and
 * the right PIN; the PIN changed in the app settings (edit_lock_code).
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockTest {

    /** Runs a prirero:// function on the event's home, as a tapped action does. */
    static void run(ActivityScenario<PrireRoActivity> scenario, String link) {
        // Parses the link into a function and executes it inside onActivity, so it runs on the
        // main thread with the home fragment as its target.
        scenario.onActivity(activity -> PrireRoUri.parse(link).getFunction()
                .execute(activity.getSupportFragmentManager().findFragmentByTag("home")));
    }

    /** Runs an event script as a tapped prirero://runscript action does. */
    static void runScript(ActivityScenario<PrireRoActivity> scenario, String path) {
        // The path is pasted unescaped into a JSON parameter, so it must not contain quotes or
        // backslashes.
        run(scenario, "prirero://runscript?{\"path\":\"" + path + "\"}");
    }

    /**
     * Returns the fragment tagged event_lock_fragment only once it is visible. Until then it
     * returns null so that waitFor keeps polling.
     */
    static Fragment eventLockOnScreen(ActivityScenario<PrireRoActivity> scenario) {
        return AppHarness.waitFor(scenario, 10, "the event lock on screen", activity -> {
            Fragment lock = activity.getSupportFragmentManager().findFragmentByTag("event_lock_fragment");
            return lock != null && lock.isVisible() ? lock : null;
        });
    }

    /**
     * field is a view id inside the lock's own layout.
     */
    static void typePin(Fragment lock, int field, String pin) {
        ((TextView) lock.getView().findViewById(field)).setText(pin);
    }

    static void tapOk(Fragment lock) {
        lock.getView().findViewById(R.id.ok_button).performClick();
        // Gives the PIN check and its screen changes three seconds of looper time to finish.
        play(3000);
    }

    /**
     * The lock must be gone and isLockSet true before the test goes on to lock the event.
     */
    static void setPin(ActivityScenario<PrireRoActivity> scenario, String pin) {
        runScript(scenario, "event_lock/set");
        Fragment set = eventLockOnScreen(scenario);
        assertTrue(set instanceof SetLockFragment);
        System.out.println("Set event lock shows: " + AppHarness.visibleTexts(set.getView()));
        typePin(set, R.id.password, pin);
        typePin(set, R.id.password_confirm, pin);
        tapOk(set);
        waitUnlocked(scenario);
        assertTrue("the PIN is saved", EventLockManager.getInstance().isLockSet());
    }

    static void waitUnlocked(ActivityScenario<PrireRoActivity> scenario) {
        // Returns null rather than false while the fragment is present, because the wait ends on
        // the first non-null result.
        AppHarness.waitFor(scenario, 10, "the event lock gone", activity ->
                activity.getSupportFragmentManager().findFragmentByTag("event_lock_fragment") == null ? true : null);
    }

    @Test
    public void setShowUnlockAndEditTheEventLock() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            setPin(scenario, "1234");

            runScript(scenario, "event_lock/lock");
            Fragment lock = eventLockOnScreen(scenario);
            assertTrue(lock instanceof ShowLockFragment);
            List<String> shows = AppHarness.visibleTexts(lock.getView());
            System.out.println("Event lock shows: " + shows);
            // Both the event's name and the PIN prompt must be among the visible texts.
            assertTrue(shows.toString(), shows.contains("Seed Event") && shows.contains("Enter the event PIN"));
            typePin(lock, R.id.password, "9999");
            tapOk(lock);
            // After one wrong PIN the error reads "2 attempts left". String.valueOf turns a
            // missing error into "null", so a failure prints a readable value.
            assertEquals("Wrong PIN. 2 attempts left.", String.valueOf(
                    ((TextInputLayout) lock.getView().findViewById(R.id.passwordTextInputLayout)).getError()));
            typePin(lock, R.id.password, "1234");
            tapOk(lock);
            waitUnlocked(scenario);

            // Change the PIN in the app settings.
            run(scenario, "prirero://openappsettings");
            PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHarness.waitFor(scenario, 10, "the settings",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("app_settings"));
            // Gives the settings screen time to bind its preferences before edit_lock_code is
            // looked up.
            play(1000);
            settings.findPreference("edit_lock_code").performClick();
            play(1000);
            // The edit dialog is shown from the settings fragment's own manager, so it is looked
            // up there, tagged event_lock_settings.
            DialogFragment edit = (DialogFragment) settings.getFragmentManager().findFragmentByTag("event_lock_settings");
            System.out.println("Edit event PIN shows: " + AppHarness.visibleTexts(edit.getDialog().getWindow().getDecorView()));
            // A wrong current PIN: the dialog stays open and shows why.
            ((TextView) edit.getDialog().findViewById(R.id.oldPasswordTextInputEditText)).setText("9999");
            ((TextView) edit.getDialog().findViewById(R.id.newPasswordTextInputEditText)).setText("5678");
            ((TextView) edit.getDialog().findViewById(R.id.newPasswordConfirmTextInputEditText)).setText("5678");
            ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            play(1000);
            // A wrong current PIN must leave the dialog both added and showing. The error then
            // appears on the old-PIN field.
            assertTrue("the edit dialog stays open", edit.isAdded() && edit.getDialog().isShowing());
            assertEquals("The current PIN is wrong.", String.valueOf(((TextInputLayout) edit.getDialog()
                    .findViewById(R.id.oldPasswordTextInputLayout)).getError()));
            ((TextView) edit.getDialog().findViewById(R.id.oldPasswordTextInputEditText)).setText("1234");
            ((TextView) edit.getDialog().findViewById(R.id.newPasswordTextInputEditText)).setText("5678");
            ((TextView) edit.getDialog().findViewById(R.id.newPasswordConfirmTextInputEditText)).setText("5678");
            ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A successful save is seen only through the toast, so the test waits until the latest
            // toast says "Event PIN saved".
            AppHarness.waitFor(scenario, 10, "the new PIN saved",
                    activity -> "Event PIN saved".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

            runScript(scenario, "event_lock/lock");
            lock = eventLockOnScreen(scenario);
            typePin(lock, R.id.password, "1234");
            tapOk(lock);
            // The lock staying visible after the old PIN shows that the new PIN replaced it.
            assertTrue("the old PIN no longer opens", lock.isVisible());
            typePin(lock, R.id.password, "5678");
            tapOk(lock);
            waitUnlocked(scenario);
        }
    }
}
