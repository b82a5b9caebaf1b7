package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

/**
 * Push messages and the push token of an installed event (the seed event, activated on the
 * backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledEventPushTest {

    @Test
    public void displayPushOfAnInstalledEventIsShownAsANotification() {
        try (ActivityScenario<PrireRoActivity> scenario = FeedHarness.launchWithSeedEvent()) {
            push("{\"notification_type\":\"display_notification\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"notification_group_id\":\"g1\",\"message\":{\"title\":\"Room change\",\"body\":\"Hall B\"},"
                    + "\"notification_app_script\":{\"path\":\"scripts/open.js\"}}}");

            NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
            List<Notification> posted = AppHarness.waitFor(scenario, 10, "the notification",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications());
            assertEquals("Room change", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Hall B", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void liveScriptPushWhileTheAppIsAwayIsStoredAndRunsOnReturn() {
        try (ActivityScenario<PrireRoActivity> scenario = FeedHarness.launchWithSeedEvent()) {
            scenario.moveToState(Lifecycle.State.CREATED);
            push("{\"notification_type\":\"live_app_script\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"app_script\":{\"path\":\"scripts/poll.js\"},\"message\":{\"title\":\"Live poll\",\"body\":\"Vote now\"}}}");

            NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
            List<Notification> posted = AppHarness.waitFor(scenario, 10, "the live notification",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications());
            assertEquals("Live poll", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

            scenario.moveToState(Lifecycle.State.RESUMED);
            AppHarness.waitFor(scenario, 10, "the live notification removed once the script ran",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? Boolean.TRUE : null);
        }
    }

    @Test
    public void newTokenRegistersWithTheNodeAndIsDeletedThere() {
        try (ActivityScenario<PrireRoActivity> scenario = FeedHarness.launchWithSeedEvent()) {
            PrireRoEvent event = FeedHarness.activeEvent();
            Robolectric.setupService(PrireRoFirebaseMessagingService.class).onNewToken("token-1");
            PushTokenStorage storage = new PushTokenStorage();
            PushTokenManager.INSTANCE.setPushTokenStorage(storage);

            PushTokenManager.INSTANCE.createPushToken(PrireRoApplication.getInstance());
            String tokenId = AppHarness.waitFor(scenario, 10, "the registered token",
                    activity -> storage.getRequestPushTokenInPreferences(event));
            assertNotNull(tokenId);

            PushTokenManager.INSTANCE.deletePushToken(event);
            AppHarness.waitFor(scenario, 10, "the token deleted",
                    activity -> storage.getRequestPushTokenInPreferences(event) == null ? Boolean.TRUE : null);
            assertNull(storage.getRequestPushTokenInPreferences(event));
        }
    }

    private static void push(String jsonContent) {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("json_content", jsonContent)
                .build();
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onMessageReceived(message);
    }
}
