/*
 * Drives the seed event's push handling through a single activated scenario. A token handed to the
 * messaging service before activation gets registered and later deleted. A display push posts a
 * notification. A live-script push that arrives while the activity is stopped posts a notification
 * that goes away once the activity resumes. Each push enters through onMessageReceived on a
 * service built by Robolectric, with the payload under the json_content data key. Each step waits
 * on the notification manager or the token storage instead of asserting at once, and later steps
 * read state left by earlier ones, so their order matters.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.firebase.PrireRoFirebaseMessagingService;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.pushtoken.PushTokenManager;
import com.prirero.android.pushtoken.PushTokenStorage;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The push token and push messages of the seed event, activated on the backend stand-in. One
 * activation for all steps: a second activation in the same test JVM does not reach the home
 * screen yet.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledEventPushTest {

    @Test
    public void tokenRegistersOnActivationAndPushesOfTheEventAreShownOrStored() {
        // the push service hands the device its token when the app first starts
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onNewToken("token-1");
        // The token is handed over before activation so that activation has a token to register;
        // PushTokenRetryTest covers the opposite case, where no token exists yet and the
        // registration is refused.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
            PushTokenStorage storage = new PushTokenStorage();
            // The lambda returns the stored registration or null, and the wait ends only once it
            // is non-null, so reaching the next line means a registration was stored.
            AppHarness.waitFor(scenario, 10, "the token registered with the node",
                    activity -> storage.getRequestPushTokenInPreferences(event));

            NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
            // The eid and pid match the active seed event; PushMessagesTest sends this same
            // display payload with no event installed and expects nothing posted, so the installed
            // event is what lets it show here.
            push("{\"notification_type\":\"display_notification\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"notification_group_id\":\"g1\",\"message\":{\"title\":\"Room change\",\"body\":\"Hall B\"},"
                    + "\"notification_app_script\":{\"path\":\"scripts/open.js\"}}}");
            List<Notification> posted = AppHarness.waitFor(scenario, 10, "the notification",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications());
            assertEquals("Room change", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Hall B", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Clearing every notification here means the next wait can only see the live-script
            // one, so posted.get(0) below is that notification.
            manager.cancelAll();

            // a live script while the app is away is stored, its message shown, and it runs on return
            scenario.moveToState(Lifecycle.State.CREATED);
            // The activity was moved to CREATED just before, so this push lands while the app is
            // in the background, where the test expects a posted notification instead of the
            // script running at once.
            push("{\"notification_type\":\"live_app_script\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"app_script\":{\"path\":\"home/on_load\"},\"message\":{\"title\":\"Live poll\",\"body\":\"Vote now\"}}}");
            posted = AppHarness.waitFor(scenario, 10, "the live notification",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications());
            assertEquals("Live poll", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            // Resuming is the step the test expects to run the stored script, and once that
            // happens the live notification should be removed.
            scenario.moveToState(Lifecycle.State.RESUMED);
            // Boolean.TRUE is only a non-null value that ends the wait; returning null keeps it
            // waiting while any notification remains.
            AppHarness.waitFor(scenario, 10, "the live notification removed once the script ran",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? Boolean.TRUE : null);

            // Deletion goes through the shared PushTokenManager instance, and the same storage
            // read that first showed the registration must turn null afterwards.
            PushTokenManager.INSTANCE.deletePushToken(event);
            AppHarness.waitFor(scenario, 10, "the token deleted on the node",
                    activity -> storage.getRequestPushTokenInPreferences(event) == null ? Boolean.TRUE : null);
        }
    }

    /**
     * Wraps the JSON under json_content and hands it to a new service instance on each call, just
     * as a delivered push would arrive.
     */
    private static void push(String jsonContent) {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("json_content", jsonContent)
                .build();
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onMessageReceived(message);
    }
}
