/*
 * Checks two push formats against one activated seed event. The legacy push carries only ids under
 * its payload key plus an empty notification key, yet the shown title and text come from the
 * node's notification pn_0001, not from the message. The event_removal push then shows its message
 * in a simple dialog and leaves no active event, no cached me-document entry and no home fragment.
 * Removal runs last because every later assertion depends on the event being gone.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.firebase.PrireRoFirebaseMessagingService;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Pushes of the activated seed event in the legacy format (the notification fetched from the node
 * by its id) and the push that removes the event from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyAndRemovalPushTest {

    @Test
    public void legacyPushShowsTheNodesNotificationAndRemovalPushRemovesTheEvent() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
            // The message names the notification only by pnid, and the title and text asserted
            // below appear nowhere in it, so they can only come from the lookup on the node.
            push(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("payload", "{\"type\":\"urls\",\"eid\":\"seedevent01\",\"pid\":\"p1001\",\"pnid\":\"pn_0001\"}")
                    .addData("notification", "{}")
                    .build());
            List<Notification> posted = AppHarness.waitFor(scenario, 10, "the fetched notification",
                    activity -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications());
            assertEquals("Schedule update", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("The keynote moves to Hall B", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            push(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("json_content", "{\"notification_type\":\"event_removal\",\"eid\":\"seedevent01\",\"pid\":\"p1001\","
                            + "\"data\":{\"message\":{\"title\":\"Event closed\",\"body\":\"Thank you for coming\"}}}")
                    .build());
            // The removal dialog is found by the simple_dialog tag prefix among the activity's
            // fragments; the lambda returns null until such a DialogFragment has been added.
            DialogFragment dialog = AppHarness.waitFor(scenario, 10, "the removal message", activity -> {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DialogFragment && fragment.getTag().startsWith("simple_dialog")) {
                        return (DialogFragment) fragment;
                    }
                }
                return null;
            });
            // Texts are read from the dialog window's decor view, so the check covers what the
            // dialog displays rather than what the push carried.
            List<String> texts = AppHarness.visibleTexts(dialog.getDialog().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Event closed") && texts.contains("Thank you for coming"));
            // Removal is checked in three places: the application's active event, the cached me
            // document for this eid and pid, and the home fragment.
            assertNull(PrireRoApplication.getInstance().getActiveEvent());
            assertNull(MeDoc.getCachedMeDocument().getEvent("seedevent01", "p1001"));
            scenario.onActivity(activity -> assertNull(activity.getSupportFragmentManager().findFragmentByTag("home")));
        }
    }

    /**
     * Takes a whole message rather than a JSON string, because the legacy push uses the payload
     * and notification keys instead of json_content.
     */
    private static void push(RemoteMessage message) {
        Robolectric.setupService(PrireRoFirebaseMessagingService.class).onMessageReceived(message);
    }
}
