/*
 * Contract for messaging views: they supply the user's text to send, and by default only log a
 * failed send with its throwable.
 */
package com.prirero.android.ui.views;

import androidx.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

/**
 * Common contract of the views used for messaging.
 */
public interface MessagingView {

    default void notifyMessageSendError(Throwable errorThrowable) {
        PrireRoLog.e(TAG, "Unable to send message", errorThrowable);
    }

    @NonNull
    String getUserInputForSending();

    String TAG = MessagingView.class.getSimpleName();
}
