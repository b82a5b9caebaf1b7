/*
 * Feeds push messages straight to the messaging service on a freshly launched app that has reached
 * its landing page with no event installed. An in_app_notification is expected to come back as a
 * local broadcast whose action is the notification_name and whose data extra holds the inner data
 * map. Unknown, malformed and display pushes must post nothing. A new token must be stored on the
 * application at once. Each test launches its own scenario and waits for the landing fragment
 * before pushing anything.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadIntent;
import com.prirero.android.firebase.PrireRoFirebaseMessagingService;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push messages handed to the messaging service as the push service does, with no event installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Test
    public void inAppNotificationPushIsBroadcastToTheApp() {
        try (ActivityScenario<PrireRoActivity> scenario = launch()) {
            List<Intent> received = new ArrayList<>();
            // The receiver is registered on the local broadcast manager with the filter from
            // filter(), so only a broadcast with action agenda_changed that carries the app reload
            // category reaches it.
            LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, filter("agenda_changed"));

            push("{\"notification_type\":\"in_app_notification\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"notification_name\":\"agenda_changed\",\"data\":{\"session\":\"s1\"}}}");
            // Idling runs everything queued on the main looper, so a broadcast posted there is
            // delivered before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, received.size());
            // The push's inner data object arrives as a map in the serializable data extra, which
            // is why session reads back as s1.
            assertEquals("s1", ((Map<?, ?>) received.get(0).getSerializableExtra("data")).get("session"));
        }
    }

    @Test
    public void unknownMalformedOrForeignEventPushesShowNothing() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = launch()) {
            // Three pushes go in: a notification type the test calls unknown, JSON cut off after
            // its first key, and a display notification for an event that is not installed here.
            push("{\"notification_type\":\"quiz_started\",\"eid\":\"seedevent01\",\"pid\":\"p1001\"}");
            push("{\"notification_type\":");
            push("{\"notification_type\":\"display_notification\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                    + "\"data\":{\"notification_group_id\":\"g1\",\"message\":{\"title\":\"Hi\",\"body\":\"There\"},"
                    + "\"notification_app_script\":{\"path\":\"scripts/open.js\"}}}");
            // Success here is the absence of a notification, which cannot be waited for, so the
            // test sleeps and then drains the main looper before checking.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void refreshedTokenIsKeptForTheDeviceStatus() {
        try (ActivityScenario<PrireRoActivity> scenario = launch()) {
            // No wait is used, so the test expects onNewToken to store the token before it
            // returns.
            Robolectric.setupService(PrireRoFirebaseMessagingService.class).onNewToken("token-2");
            assertEquals("token-2", PrireRoApplication.getInstance().fcmRegistrationToken);
        }
    }

    /**
     * Returns only after the landing fragment exists, so each test's pushes reach an app that has
     * started with no event open.
     */
    private static ActivityScenario<PrireRoActivity> launch() {
        ActivityScenario<PrireRoActivity> scenario = AppHarness.launch();
        AppHarness.waitFor(scenario, 10, "the landing page",
                activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
        return scenario;
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        // Intent filter matching requires every category on the intent to be in the filter, so
        // without this category the receiver would miss broadcasts that carry it.
        filter.addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
        return filter;
    }

    /**
     * Same json_content wrapping as the other push tests, with a new service instance built for
     * each push.
     */
    private static void push(String jsonContent) {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("json_content", jsonContent)
                .build();
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onMessageReceived(message);
    }
}
