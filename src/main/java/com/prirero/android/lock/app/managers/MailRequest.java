/*
 * Contract for sending a message encrypted with a public key, with a listener told whether
 * delivery succeeded or failed with an IOException.
 */
package com.prirero.android.lock.app.managers;

import androidx.annotation.NonNull;

import com.prirero.android.lock.app.data.MailMessage;

import java.io.IOException;

public interface MailRequest {

    void sendEncrypt(@NonNull String emailAccount, @NonNull MailMessage mailMessage,
                     @NonNull String publicKey, @NonNull MailRequest.MailListener mailListener);

    interface MailListener {

        void onDeliveredSuccess();

        void onDeliveredError(IOException e);
    }
}
