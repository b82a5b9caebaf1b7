/*
 * Forwards script requests about local notifications to an AsLocalNotifications adaptee built by
 * createAdaptee. Only dismissNotification carries @JSFunction; the two map-taking methods have no
 * script annotation.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsLocalNotifications
import org.mozilla.javascript.annotations.JSFunction

interface AsLocalNotificationsCommonAdapter<F> : JsObjectCommonAdapter<AsLocalNotifications, F> {

    override fun createAdaptee(): AsLocalNotifications = AsLocalNotifications()

    /**
     * Dismiss a notification
     */
    @JSFunction
    fun dismissNotification(uuid: String?) {
        adaptee.dismissNotification(uuid)
    }

    /**
     * Display a native notification
     */
    fun displayNotification(nativeNotificationInfo: Map<*, *>?) {
        // The info map, which may be null, is passed on unchanged with no checks here.
        adaptee.displayNotification(nativeNotificationInfo)
    }

    /**
     * Present a notification immediately
     */
    fun presentNow(nativeNotificationInfo: Map<*, *>?) {
        adaptee.presentNow(nativeNotificationInfo)
    }

}
