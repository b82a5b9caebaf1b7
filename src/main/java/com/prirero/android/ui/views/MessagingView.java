package com.prirero.android.ui.views;

import androidx.annotation.NonNull;

/**
 * Common contract of the views used for messaging.
 */
public interface MessagingView {

    /**
     * Called with the cause when a message fails to send.
     */
    void notifyMessageSendError(Throwable errorThrowable);

    @NonNull
    String getUserInputForSending();

    String TAG = MessagingView.class.getSimpleName();
}
