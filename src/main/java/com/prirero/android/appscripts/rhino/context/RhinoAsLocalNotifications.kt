/*
 * Lets Rhino scripts show and dismiss local notifications by forwarding to
 * AsLocalNotificationsCommonAdapter. The display entry points accept the notification description
 * as a raw NativeObject.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsLocalNotificationsCommonAdapter
import com.prirero.android.appscripts.core.context.AsLocalNotifications
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsLocalNotifications : AsScriptableObject<AsLocalNotifications>(), AsLocalNotificationsCommonAdapter<Function> {
    /**
     * Not an override: this is a Rhino-specific entry point that hands the NativeObject to the
     * adapter's displayNotification.
     */
    @JSFunction
    fun displayNotification(nativeNotificationInfo: NativeObject?) {
        super.displayNotification(nativeNotificationInfo)
    }

    @JSFunction
    fun presentNow(nativeNotificationInfo: NativeObject?) {
        super.presentNow(nativeNotificationInfo)
    }

    /**
     * Takes the uuid as a string, so a script must keep the identifier it wants to dismiss.
     */
    @JSFunction
    override fun dismissNotification(uuid: String?) {
        super.dismissNotification(uuid)
    }

    override fun createAdaptee(): AsLocalNotifications = super.createAdaptee()

    override fun jsConstructor() {}
}
