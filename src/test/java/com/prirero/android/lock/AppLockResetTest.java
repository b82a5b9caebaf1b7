package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.lockOnScreen;
import static com.prirero.android.lock.AppLockTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * "Forgot" on the app lock: the dialog, the encrypted reset request the directory service takes,
 * and the reset link of the mail, which lets the person set a new PIN. The directory service
 * decrypts the token with its private key and mails it; the stand-in has no such key (the app
 * holds only the public one), so the link is made from the token the device saved for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockResetTest {

    @After
    public void leaveTheStandIn() {
        // Clears the custom directory service URL, so the next test in this JVM reaches the
        // default.
        DirectoryService.setCustomDsUrl(null);
    }

    /** A set app lock, an account to mail the reset to, and the lock on screen after 6 minutes away. */
    static ShowLockFragment lockedWithAnAccount(ActivityScenario<PrireRoActivity> scenario) throws Exception {
        AppHarness.waitFor(scenario, 10, "the landing page",
                activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
        // Without a saved PIN there is no lock to show.
        Injection.provideLockDataRepository().saveUserData(new LockData("1234"), () -> { });
        // "Forgot" is offered only to a person with an account to mail the reset to.
        MeDoc.get().flatMapCompletable(meDoc -> meDoc.storeEmailAccount("ada@example.com", "token")).blockingAwait();
        // Backgrounds the activity for six minutes, past the lock's timeout, then brings it back.
        scenario.moveToState(Lifecycle.State.CREATED);
        play(Duration.ofMinutes(6).toMillis());
        scenario.moveToState(Lifecycle.State.RESUMED);
        return (ShowLockFragment) lockOnScreen(scenario);
    }

    /** Taps "forgot" and OK in its dialog; waits for the answer of the directory service. */
    static void forgot(ActivityScenario<PrireRoActivity> scenario, ShowLockFragment lock) {
        ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu()
                .performIdentifierAction(R.id.forgotten_password_menu, 0);
        // Lets the dialog come up before its views are read.
        play(1000);
        // The OK button leads to the dialog's root view, whose texts are checked.
        View dialog = ((DialogFragment) lock.getChildFragmentManager()
                .findFragmentByTag("app_lock_forgotten_dialog")).getDialog().findViewById(R.id.ok).getRootView();
        System.out.println("Reset dialog shows: " + AppHarness.visibleTexts(dialog));
        // The dialog explains the reset with the bundled info text.
        assertTrue(AppHarness.visibleTexts(dialog).contains(
                TrHelper.getInstance().findBundled("app_lock.forgot_password.info")));
        // A toast of an earlier reset (the forced one after the last wrong PIN) is not this answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.ok).performClick();
        // Any toast ends the wait; the assertion then tells the email_sent answer from an error.
        AppHarness.waitFor(scenario, 10, "the reset request's answer", activity ->
                ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : null);
        assertEquals("the directory service takes the encrypted reset",
                TrHelper.getInstance().findBundled("app_lock.forgot_password.email_sent"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotSendsTheResetAndTheMailLinkResetsTheLock() throws Exception {
        // Set before launch, so the reset request goes to the service chosen here.
        AppHarness.useStandIn();
        AppLockSettings.enable(Map.of());
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            ShowLockFragment lock = lockedWithAnAccount(scenario);
            forgot(scenario, lock);
            // The token the device saved for the request; read only after the answer came.
            String token = ResetAppDataManager.getInstance().getResetAppCodeInfo().getResetToken();

            EventLockResetTest.openLink(scenario, "com.prirero.megme15://resetAppLock?token=" + token);
            // The lock on screen carries the same tag, so only a visible SetLockFragment ends the
            // wait.
            SetLockFragment set = (SetLockFragment) AppHarness.waitFor(scenario, 10, "the set-lock screen", activity -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment");
                return shown instanceof SetLockFragment && shown.isVisible() ? shown : null;
            });
            set.getPasswordEditText().setText("2468");
            AppLockTest.submit(set.getPasswordConfirmEditText(), "2468");
            // The new PIN replaces 1234 in the lock data.
            assertEquals("2468", Injection.provideLockDataRepository().getUserData().getLockPassword());
            // The lock the person was locked out by is still up (the set-lock screen went into the
            // activity's content under it): the new PIN opens it.
            lock.getPasswordEditText().setText("2468");
            lock.getLockDialBackground().performClick();
            // Lets the unlock finish before the fragment is looked up.
            play(3000);
            scenario.onActivity(activity -> assertNull("no lock is left",
                    activity.getSupportFragmentManager().findFragmentByTag("app_lock_fragment")));
        }
    }
}
