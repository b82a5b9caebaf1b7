/*
 * Checks the websocket signal path for the activated seed event: the test sets web_socket_enabled
 * in the event database's config document, opens the socket through the WebSocketManager singleton
 * and waits until it reports open. A listener registered under "poll-view" and "vote" collects
 * each received signal into a list, a vote is sent, and the first signal back must carry the same
 * choice. Once the listener is removed, sending a map with no "type" must throw
 * IllegalStateException, and the socket is closed.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.test.core.app.ActivityScenario;

import com.couchbase.lite.Document;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.websockets.WebSocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signals over the node's websocket (the stand-in's signal socket) for the seed event.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {

    @Test
    public void registeredListenerGetsTheSignalSentAndASignalWithoutTypeIsRefused() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
            // the node switches signals on in the event's config
            Document config = event.getEventDatabase().getDatabase().getDocument("config");
            // Couchbase Lite hands out document properties read-only, so they are copied into a
            // mutable map; the copy keeps the current _rev, which putProperties needs to write the
            // whole map back as the next revision.
            Map<String, Object> properties = new HashMap<>(config.getProperties());
            properties.put("web_socket_enabled", true);
            config.putProperties(properties);

            WebSocketManager sockets = WebSocketManager.getInstance();
            // Opened only after the flag is stored in the config.
            sockets.openIfEnabled();
            // The check answers null until isWebSocketOpened is true, so the wait ends on the
            // first check that finds the socket open.
            AppHarness.waitFor(scenario, 10, "the signal socket", activity -> sockets.isWebSocketOpened() ? Boolean.TRUE : null);

            // A CopyOnWriteArrayList, as onSignalReceived may add from the socket's thread while
            // the test thread reads the list.
            List<Map> received = new CopyOnWriteArrayList<>();
            WebSocketManager.AppWebSocketListener listener = new WebSocketManager.AppWebSocketListener("poll-view", "vote") {
                @Override
                protected void onSignalReceived(Map signal) {
                    received.add(signal);
                }
            };
            sockets.addAppWebSocketListener(listener);
            Map<String, Object> vote = new HashMap<>();
            vote.put("type", "vote");
            vote.put("choice", "A");
            sockets.sendSignal(vote);
            // The check returns the list only once it has an entry, so received.get(0) below is
            // the first signal that came back.
            AppHarness.waitFor(scenario, 10, "the signal back", activity -> received.isEmpty() ? null : received);
            assertEquals("A", received.get(0).get("choice"));

            sockets.removeAppWebSocketListener(listener);
            assertThrows(IllegalStateException.class, () -> sockets.sendSignal(Collections.singletonMap("choice", "B")));
            // 1000 is the WebSocket close code for a normal closure.
            sockets.closeWebSocketAndRemoveListeners(1000, "done");
        }
    }
}
