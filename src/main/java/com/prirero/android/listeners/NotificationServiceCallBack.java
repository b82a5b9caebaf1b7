package com.prirero.android.listeners;

/**
 * Told once the notification service is bound and ready.
 */
public interface NotificationServiceCallBack {
    /**
     * Takes no arguments. It only signals that the service is ready.
     */
    void onServiceConnected();
}
