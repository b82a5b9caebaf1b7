/*
 * Defines the messaging contract. Implementers supply the conversation id, participants, previous
 * message id, nav doc and view, plus UI-thread callbacks for when a message is being dispatched
 * and when it has been dispatched. Every default method forwards to the matching function in
 * MessageSenderKt, passing this so that function can read the implementer's values.
 */
package com.prirero.android.fragments;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.views.MessagingView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.N)
public interface MessageSender {

    default void addLegacyData(Map<String, Object> data) {
        MessageSenderKt.addLegacyData(this, data);
    }

    /**
     * Must run off the UI thread. It may throw IOException and returns the map produced by
     * MessageSenderKt.dispatchMessage.
     */
    @WorkerThread
    default Map<String, Object> dispatchMessage(Map<String, Object> data) throws IOException {
        return MessageSenderKt.dispatchMessage(this, data);
    }

    default PrireRoEvent getActiveEvent() {
        return MessageSenderKt.getActiveEvent(this);
    }

    default String getActivePersonId() {
        return MessageSenderKt.getActivePersonId(this);
    }

    Map<String, String> getAllParticipants();

    String getConversationId();

    @NonNull
    default Map<String, Object> getMessageData(String conversationId, String messageBody) {
        return MessageSenderKt.getMessageData(this, conversationId, messageBody);
    }

    MessageNavDoc getNavDoc();

    MessagingView getNavView();

    String getPreviousMessageId();

    default List<String> getRecipientNames() {
        return MessageSenderKt.getRecipientNames(this);
    }

    @NonNull
    default String getSender() {
        return MessageSenderKt.getSender(this);
    }

    default List<String> getTenantList() {
        return MessageSenderKt.getTenantList(this);
    }

    @UiThread
    void onMessageDispatched(Map<String, Object> data);

    @UiThread
    void onMessageDispatching(Map<String, Object> data);

    default void sendMessage() {
        MessageSenderKt.sendMessage(this);
    }
}
