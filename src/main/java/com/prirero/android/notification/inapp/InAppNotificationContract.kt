/*
 * Declares a fluent in-app notification, whose configuring calls return the same notification so
 * they can be chained before show, and a dispatcher that builds one from a Rhino NativeObject.
 */
package com.prirero.android.notification.inapp

import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle
import org.mozilla.javascript.NativeObject

interface InAppNotificationContract {

    interface InAppNotification {

        fun show()

        fun hide()

        fun withContent(content: InAppNotificationContent): InAppNotification

        fun withStyle(style: InAppNotificationStyle): InAppNotification

        fun withAction(action: AppScriptInfo): InAppNotification

        /**
         * In InAppNotificationImpl, zero skips the automatic hide.
         */
        fun dismissAfter(timeInMillis: Long): InAppNotification
    }

    interface InAppNotificationDispatcher {

        fun dispatch(params: NativeObject?)
    }

}
