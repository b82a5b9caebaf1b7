/*
 * Static default implementations of MessageSender behaviour, each taking the sender and calling
 * back through its interface methods, so an override on the sender changes every helper that uses
 * it. Sending runs the trimmed user input through a pipeline: build the message map, tell the
 * sender dispatch is starting on the main thread, then dispatch on an I/O thread. Dispatch either
 * hands the map to a nav doc send-button script or stores it in the active event's database and
 * flushes upstream replication. Errors anywhere in the pipeline end up in the nav view's
 * send-error notification.
 */
package com.prirero.android.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default behaviour shared by {@link MessageSender} implementations.
 */
public final class MessageSenderKt {

    /**
     * Fills in the fields the local-storage path needs, mutating the caller's map in place;
     * dispatchMessage calls it only when no send-button script exists.
     */
    public static void addLegacyData(MessageSender sender, Map data) {
        data.put("fp_owner", sender.getActivePersonId());
        // Whole seconds, not milliseconds: 12345 ms becomes 12 because of integer division.
        data.put("timestamp", System.currentTimeMillis() / 1000L);
        data.put("fp_tenants", sender.getTenantList());
        data.put("recipients", sender.getRecipientNames());
        data.put("sender", sender.getSender());
        data.put("type", "conversationmessage");
        data.put("fp_type", "mail");
        data.put("fp_repl", "unsafe");
    }

    /**
     * Runs the send button script when the nav doc has one; otherwise stores the
     * message locally and flushes upstream replication.
     */
    @WorkerThread
    public static Map dispatchMessage(MessageSender sender, Map messageData) throws IOException {
        AppScriptInfo sendButton = sender.getNavDoc().getActions().getSendButton();
        if (sendButton != null) {
            try {
                // The script blocks the calling thread, which is why dispatchMessage must run off
                // the main thread.
                Object result = AsExecutors.getInstance().runScriptSynchronously(sendButton, "message", messageData);
                // Copying into a new HashMap gives the caller a mutable map whatever type the
                // converter returns.
                return new HashMap<>(CouchTyper.toMap(result));
            } catch (Throwable e) {
                // Any failure, including Errors thrown by the script, becomes an IOException, so
                // callers need only one checked type.
                throw new IOException("Unable to send message: js is failed.", e);
            }
        }
        sender.addLegacyData(messageData);
        sender.getActiveEvent().getEventDatabase().create(messageData);
        ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);
        // The same map instance is returned, now carrying the legacy fields added above.
        return messageData;
    }

    public static PrireRoEvent getActiveEvent(MessageSender sender) {
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    public static String getActivePersonId(MessageSender sender) {
        return sender.getActiveEvent().getActivatedPerson().getId();
    }

    /** Prepare a raw data to be saved. */
    @NonNull
    public static Map getMessageData(MessageSender sender, String conversationId, String messageBody) {

        // The document id is generated here, before dispatch, so it is already set when
        // onMessageDispatching sees the map.
        Map<String, Object> data = new HashMap<>();

        data.put("conversation_id", conversationId);
        data.put("body", messageBody);
        data.put("participants", sender.getAllParticipants());
        data.put("_id", PrireRoDatabase.generateDocumentId());
        data.put("previous_message_id", sender.getPreviousMessageId());

        return data;
    }

    /**
     * Keeps the values of every participant entry except the active person's own key; for
     * participants {a: Ann, b: Bob} with owner a, the result is [Bob].
     */
    public static List getRecipientNames(MessageSender sender) {

        String ownerId = sender.getActivePersonId();

        return Stream.of(sender.getAllParticipants().entrySet())
                .filter(item -> !ownerId.equals(item.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    @NonNull
    public static String getSender(MessageSender sender) {
        // Looks up the active person among the participants and yields "" rather than null when
        // that person is missing.
        return Strings.nullToEmpty(sender.getAllParticipants().get(sender.getActivePersonId()));
    }

    public static List getTenantList(MessageSender sender) {
        // An immutable snapshot of the participant keys, so later changes to the participant map
        // do not alter a message already built.
        return ImmutableList.copyOf(sender.getAllParticipants().keySet());
    }

    /** Sends the trimmed user input as a message if it is not empty. */
    public static void sendMessage(MessageSender sender) {

        String conversationId = sender.getConversationId();

        // The input is read and the conversation id captured on the calling thread before any
        // scheduler switch.
        Single
            .just(Strings.nullToEmpty(sender.getNavView().getUserInputForSending()).trim())
            .subscribeOn(Schedulers.computation())
            .filter(input -> !input.isEmpty())
            .map(input -> sender.getMessageData(conversationId, input))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(sender::onMessageDispatching)
            .observeOn(Schedulers.io())
            .map(sender::dispatchMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sender::onMessageDispatched,
                       error -> sender.getNavView().notifyMessageSendError(error));
    }
}
