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

/**
 * Contract for a screen that builds and sends a chat message.
 */
@TargetApi(Build.VERSION_CODES.N)
public interface MessageSender {

    void addLegacyData(Map<String, Object> data);

    @WorkerThread
    Map<String, Object> dispatchMessage(Map<String, Object> data) throws IOException;

    PrireRoEvent getActiveEvent();

    String getActivePersonId();

    Map<String, String> getAllParticipants();

    String getConversationId();

    @NonNull
    Map<String, Object> getMessageData(String messageType, String text);

    MessageNavDoc getNavDoc();

    MessagingView getNavView();

    String getPreviousMessageId();

    List<String> getRecipientNames();

    @NonNull
    String getSender();

    List<String> getTenantList();

    @UiThread
    void onMessageDispatched(Map<String, Object> data);

    @UiThread
    void onMessageDispatching(Map<String, Object> data);

    void sendMessage();
}
