package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.play;
import static com.prirero.android.lock.EventLockTest.eventLockOnScreen;
import static com.prirero.android.lock.EventLockTest.runScript;
import static com.prirero.android.lock.EventLockTest.setPin;
import static com.prirero.android.lock.EventLockTest.tapOk;
import static com.prirero.android.lock.EventLockTest.typePin;
import static com.prirero.android.lock.EventLockTest.waitUnlocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.lock.event.set.SetLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Map;

/**
 * "Forgot" on the event lock: the event's script event_lock/event_lock_info has the node mail the
 * person a reset link, and that link, opened from the mail, lets the person set a new PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockResetTest {

    /** The link in the latest mail of the stand-in's outbox for this email, as a mail client shows it. */
    @SuppressWarnings("unchecked")
    static String mailedLink(String email) throws Exception {
        // The outbox answers with JSON for the latest mail; its "link" field is the reset link.
        Map<String, Object> mail = ObjectMapperFactory.getObjectMapper().readValue(
                new URL(AppHarness.STAND_IN + "/api/v1/_outbox/" + email), Map.class);
        return (String) mail.get("link");
    }

    /**
     * Opens a link from the mail app: Android hands it to the running activity (singleTask). The
     * activity keeps the link as its intent; the scenario, which follows the activity by the intent
     * it started, gets it back.
     */
    static void openLink(ActivityScenario<PrireRoActivity> scenario, String link) {
        scenario.onActivity(activity -> {
            // Kept so it can be put back after the new intent.
            Intent started = activity.getIntent();
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                    activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            // Without this the activity's intent would be the link, and the scenario would no
            // longer find the activity it started.
            activity.setIntent(started);
        });
    }

    /**
     * Taps "forgot" on the event lock on screen and waits for the toast saying the mail was sent.
     */
    static void forgot(ActivityScenario<PrireRoActivity> scenario) {
        Fragment lock = eventLockOnScreen(scenario);
        ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu()
                .performIdentifierAction(R.id.forgotten_password_menu, 0);
        // The toast is matched as English text.
        AppHarness.waitFor(scenario, 10, "the reset mailed", activity ->
                "A reset link was sent to your email.".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    @Test
    public void forgotMailsTheResetLinkThatLetsThePersonSetANewPin() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            setPin(scenario, "1234");
            runScript(scenario, "event_lock/lock");
            forgot(scenario);
            String link = mailedLink("ada@example.com");
            System.out.println("The reset mail links to " + link);
            // The event lock's link uses resetLock, the app lock's uses resetAppLock.
            assertTrue(link, link.startsWith("com.prirero.megme15://resetLock?token="));

            openLink(scenario, link);
            // The link goes through the node before the set lock shows, so this wait is longer
            // than the usual 10.
            Fragment set = AppHarness.waitFor(scenario, 20, "the set-lock screen", activity -> {
                Fragment lock = activity.getSupportFragmentManager().findFragmentByTag("event_lock_fragment");
                return lock instanceof SetLockFragment && lock.isVisible() ? lock : null;
            });
            typePin(set, R.id.password, "4321");
            typePin(set, R.id.password_confirm, "4321");
            tapOk(set);
            waitUnlocked(scenario);
            // The new PIN must be saved for the event that is active.
            assertEquals("4321", MeDoc.getCachedMeDocument()
                    .getLockData(PrireRoApplication.getInstance().getActiveEvent()).getLockPassword());
            // The link also syncs the event again: its home comes back.
            AppHarness.waitFor(scenario, 30, "the event's home again", activity ->
                    activity.getSupportFragmentManager().findFragmentByTag("sync") == null
                            && activity.getSupportFragmentManager().findFragmentByTag("home") != null ? true : null);
        }
    }
}
