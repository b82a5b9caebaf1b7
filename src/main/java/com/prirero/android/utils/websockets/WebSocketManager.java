/*
 * Keeps one OkHttp web socket to the active event's server and routes signal messages between it
 * and app listeners. getInstance hands out a lazily created shared manager, and listeners and
 * registered signal types live in static lists that survive reopening.
 * openIfEnabledWithSignalMessage closes any current socket and reads the event's config document.
 * If web sockets are enabled there, it opens a new socket, sends any pending signal and
 * re-registers every stored listener. Incoming text goes to PrireRoWebSocketListener, which
 * answers pings and hands parsed signals to listeners of the matching type.
 */
package com.prirero.android.utils.websockets;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.annimon.stream.Stream;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.websockets.model.RegisterToSignalMessage;
import com.prirero.android.utils.websockets.model.SendSignalMessage;
import com.prirero.android.utils.websockets.model.UnregisterFromSignalMessage;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

public class WebSocketManager {

    /**
     * Created by getInstance. The send methods lock on it, so getInstance must run before they do.
     */
    private static WebSocketManager instance;

    /**
     * Null while no socket is open and replaced on each reopen. The listener callbacks compare
     * against it to ignore older sockets.
     */
    private WebSocket webSocket;
    private Disposable configDocumentDisposable;
    /**
     * Set as soon as a socket is created, before its handshake finishes rather than in onOpen.
     * Cleared by closeWebSocket or by a callback for the current socket.
     */
    private boolean webSocketOpened;

    /**
     * Static, so listeners persist across closeWebSocket and reopening. Only
     * closeWebSocketAndRemoveListeners clears it wholesale.
     */
    private static List<AppWebSocketListener> appWebSocketListeners = new ArrayList<>();
    /**
     * Signal types for which addAppWebSocketListener sent a register message. Reopening resends
     * registers without changing this list.
     */
    private static List<String> signalsRegistered = new ArrayList<>();

    public static WebSocketManager getInstance() {
        if(instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /**
     * Throws IllegalStateException when no socket is open. Sends are serialized on the shared
     * instance.
     */
    private void sendRegisterToSignal(RegisterToSignalMessage registerToSignalMessage) {
        if(!isWebSocketOpened()) {
            throw new IllegalStateException("No web sockets opened");
        }
        synchronized (instance) {
            webSocket.send(registerToSignalMessage.toString());
        }
    }

    private void sendUnregisterToSignal(UnregisterFromSignalMessage unregisterToSignalMessage) {
        if(!isWebSocketOpened()) {
            throw new IllegalStateException("No web sockets opened");
        }
        synchronized (instance) {
            webSocket.send(unregisterToSignalMessage.toString());
        }
    }

    /**
     * Listeners are compared by listenerId, so a listener whose id is already stored is ignored
     * even if its type differs. The register message goes out only for the first listener of a
     * type. If no socket is open, the send throws after the listener is stored and the type stays
     * unrecorded, though a later open still registers the listener.
     */
    public void addAppWebSocketListener(AppWebSocketListener appWebSocketListener) {
        if(appWebSocketListeners.contains(appWebSocketListener)) {
            return;
        }

        appWebSocketListeners.add(appWebSocketListener);

        if(!signalsRegistered.contains(appWebSocketListener.getSignalType())) {
            RegisterToSignalMessage registerMessage = new RegisterToSignalMessage(appWebSocketListener.getSignalType());
            sendRegisterToSignal(registerMessage);
            signalsRegistered.add(appWebSocketListener.getSignalType());
        }
    }

    /**
     * Sends an unregister for every stored listener, one per listener, so a shared type is
     * unregistered more than once. webSocketOpened is cleared here as well as by the listener
     * callbacks.
     */
    public void closeWebSocket(int code, String reason) {
        if(webSocket != null) {
            Stream.of(appWebSocketListeners).forEach(listener -> {
                webSocket.send(new UnregisterFromSignalMessage(listener.getSignalType()).toString());
            });
            // Unregisters are sent before close, so OkHttp transmits them ahead of the close
            // frame. Nulling the field stops this socket's later callbacks from matching.
            webSocket.close(code, reason);
            webSocket = null;
        }
        webSocketOpened = false;
    }

    /**
     * Unlike closeWebSocket, this also forgets all listeners and types, so the next open registers
     * nothing.
     */
    public void closeWebSocketAndRemoveListeners(int code, String reason) {
        closeWebSocket(code, reason);
        appWebSocketListeners.clear();
        signalsRegistered.clear();
    }

    /**
     * Uses the application's shared HTTP client. Each socket gets its own PrireRoWebSocketListener
     * bound to this manager.
     */
    @VisibleForTesting
    public WebSocket createWebSocket(Request request, PrireRoApplication prireRoApplication) {
        return prireRoApplication.getHttpClient().newWebSocket(
                request,
                new PrireRoWebSocketListener());
    }

    @VisibleForTesting
    public PrireRoEvent getActiveEvent() {
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    @VisibleForTesting
    public PrireRoApplication getPrireRoApplication() {
        return PrireRoApplication.getInstance();
    }

    @VisibleForTesting
    public String getWebSocketUrl(PrireRoEvent event) {
        return PrireRoApi.getNodeWebSocketUrl(event);
    }

    /**
     * Builds the request from the event's socket URL and auth key, then creates the socket. OkHttp
     * connects asynchronously, so the socket returned is not yet open.
     */
    @VisibleForTesting
    public WebSocket initWebSocket(PrireRoEvent event) {
        String websocketUrl = getWebSocketUrl(event);
        String serverAuthKey = event.getServerAuthKey();
        Request request = initWebSocketRequest(websocketUrl, serverAuthKey);

        PrireRoApplication prireRoApplication = getPrireRoApplication();
        return createWebSocket(request, prireRoApplication);
    }

    /**
     * The event's server auth key travels in the X-Auth-Token header of the handshake request.
     */
    @VisibleForTesting
    public Request initWebSocketRequest(String websocketUrl, String serverAuthKey) {
        return new Request.Builder()
                .url(websocketUrl)
                .addHeader("X-Auth-Token", serverAuthKey)
                .build();
    }

    public boolean isWebSocketOpened() {
        return webSocketOpened;
    }

    public void openIfEnabled() {
        openIfEnabledWithSignalMessage(null);
    }

    @VisibleForTesting
    public void openIfEnabledWithSignalMessage(@Nullable Map signalMessage) {
        // Closes first with 1001, the standard going-away code. If there is no active event or the
        // config disables web sockets, no socket is left open.
        closeWebSocket(1001, "re-open new socket");
        PrireRoEvent event = getActiveEvent();

        if (event == null || event.getEventDatabase() == null) {
            return;
        }

        // The subscription replaces configDocumentDisposable. The callback runs for each emitted
        // config document, and errors are only logged.
        configDocumentDisposable = event.getEventDatabase()
                .getR(ConfigDocument.class, "config")
                .subscribe(configDocument -> {
                    if (!configDocument.isWebSocketEnabled()) {
                        return;
                    }
                    webSocket = WebSocketManager.this.initWebSocket(event);
                    // Marked open at once so the signal and register sends below are accepted;
                    // OkHttp queues them until the handshake completes.
                    webSocketOpened = true;

                    // A signal passed in from sendSignal is sent here. Because the flag is now
                    // set, sendSignal sends it directly instead of reopening again.
                    if (signalMessage != null) {
                        WebSocketManager.this.sendSignal(signalMessage);
                    }

                    // register stored listeners after opening websocket
                    Stream.of(appWebSocketListeners).forEach(listener -> {
                        // Sent straight to the socket, one per listener rather than one per type,
                        // and signalsRegistered is left unchanged.
                        webSocket.send(new RegisterToSignalMessage(listener.getSignalType()).toString());
                    });
                }, Timber::w);
    }

    /**
     * Sends an unregister once the last listener of the type is removed, and drops the type from
     * signalsRegistered.
     */
    public void removeAppWebSocketListener(AppWebSocketListener appWebSocketListener) {
        appWebSocketListeners.remove(appWebSocketListener);

        // remove matches by listenerId. The unregister is sent only if addAppWebSocketListener
        // recorded the type, and it throws if no socket is open, by which point the listener is
        // already gone.
        if(signalsRegistered.contains(appWebSocketListener.getSignalType())
                && Stream.of(appWebSocketListeners).noneMatch(listener ->
                        appWebSocketListener.getSignalType().equals(listener.getSignalType()))) {
            UnregisterFromSignalMessage unregisterMessage = new UnregisterFromSignalMessage(appWebSocketListener.getSignalType());
            sendUnregisterToSignal(unregisterMessage);
            signalsRegistered.remove(appWebSocketListener.getSignalType());
        }
    }

    /**
     * A map without a type key raises IllegalStateException. When closed, the data goes through
     * openIfEnabledWithSignalMessage and is sent only if the config enables web sockets; otherwise
     * it is dropped. When open, it is wrapped in a SendSignalMessage.
     */
    public void sendSignal(Map data) {
        Object type = data.get("type");
        if(type == null) {
            throw new IllegalStateException("A signal needs to have a type");
        } else if(!isWebSocketOpened()) {
            openIfEnabledWithSignalMessage(data);
        } else {
            synchronized (instance) {
                webSocket.send(new SendSignalMessage(data).toString());
            }
        }
    }

    /**
     * An inner class, so its callbacks can read and clear the manager's current socket and open
     * flag.
     */
    class PrireRoWebSocketListener extends WebSocketListener {

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Timber.v("PrireRoWebSocketListener#onClosed()");
            // Cleared on closing, closed and failure, only for the current socket.
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Timber.v("PrireRoWebSocketListener#onClosing()");
            // closeWebSocket nulls the field before this socket's closing callbacks arrive, and a
            // reopen installs a new socket. The identity check keeps a late callback from an old
            // socket from clearing the flag for the new one.
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @javax.annotation.Nullable Response response) {
            Timber.e(t);
            if (webSocket == WebSocketManager.this.webSocket) {
                webSocketOpened = false;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Timber.v("PrireRoWebSocketListener#onMessage(webSocket, String)" + text);

            // Pings are matched by substring and answered on the same socket. For example, a text
            // carrying primus::ping goes back with primus::pong in its place.
            if(text.contains("primus::ping")) {
                webSocket.send(createPongResponse(text));
            } else {
                ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                try {
                    // Any other text is parsed as a JSON object. Only its signal member is
                    // dispatched, and a message without one is ignored.
                    Map map = objectMapper.readValue(text, Map.class);
                    Object signal = map.get("signal");
                    if(signal != null) {
                        Map<String, Object> signalMap = objectMapper.convertValue(signal, Map.class);
                        Stream.of(appWebSocketListeners).forEach(listener -> {
                            // Every listener whose signalType equals the signal's type, as
                            // converted by CouchTyper, receives the same map, so several listeners
                            // of one type all get it.
                            if(CouchTyper.toString(signalMap.get("type")).equals(listener.signalType)) {
                                listener.onSignalReceived(signalMap);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Unparseable text is logged and dropped, and the socket stays open.
                    Timber.w("Unable to get signal for websocket message");
                }
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Timber.v("PrireRoWebSocketListener#onOpen()");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Timber.v("PrireRoWebSocketListener#onMessage(WebSocket, ByteString)");
        }

        /**
         * String.replace swaps every occurrence of ping in the message, not just the first.
         */
        private String createPongResponse(String pingMessage) {
            Timber.v("Send pong response to primus");
            return pingMessage.replace("ping", "pong");
        }

    }

    /**
     * Subclasses override onSignalReceived. Adding and removing identify a listener by its
     * listenerId alone.
     */
    public static class AppWebSocketListener {

        protected String listenerId;
        protected String signalType;

        public AppWebSocketListener(String listenerId, String signalType) {
            this.listenerId = listenerId;
            this.signalType = signalType;
        }

        @Override
        public boolean equals(Object object) {
            if(!(object instanceof AppWebSocketListener)) {
                return false;
            }
            AppWebSocketListener appWebSocketListener = (AppWebSocketListener) object;
            // Only listenerId is compared, so two listeners with the same id but different types
            // count as equal.
            return this.listenerId.equals(appWebSocketListener.getListenerId());
        }

        public String getListenerId() {
            return listenerId;
        }

        public String getSignalType() {
            return signalType;
        }

        /**
         * Does nothing by default; it is called once for each incoming signal whose type matches.
         */
        protected void onSignalReceived(Map signal) {}
    }
}
