/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming data map is copied into a Bundle and
 * passed to the NotificationStrategy built from it, and each new token is stored on the
 * application before the device status document is updated.
 */
package com.prirero.android.firebase

import android.os.Bundle

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prirero.android.PrireRoApplication
import com.prirero.android.models.DeviceStatus
import com.prirero.android.services.gcm.strategies.NotificationStrategy

import timber.log.Timber

class PrireRoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("FCM message received${remoteMessage.data}")

        val data = remoteMessage.data ?: return
        val bundle = Bundle()
        for ((key, value) in data) {
            bundle.putString(key, value)
        }

        NotificationStrategy.from(bundle, applicationContext).handlePushNotification()
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // Set before the status update, which is given the application that now holds this token.
        PrireRoApplication.getInstance().fcmRegistrationToken = newToken
        DeviceStatus.updateDeviceStatusDocument(PrireRoApplication.getInstance())
        Timber.d("FCM token received: $newToken")
    }
}
