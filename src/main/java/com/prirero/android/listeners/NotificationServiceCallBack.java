package com.prirero.android.listeners;

/**
 * Callback kept by ServiceManager for the notification service connection.
 */
public interface NotificationServiceCallBack {
}
