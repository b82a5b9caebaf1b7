/*
 * Bridges scripts to AsUi. Navigation queries, browser and in-app message presentation, and
 * sharing are forwarded unchanged. alert rewrites the dialog data so that button actions are
 * AsFunction callbacks before AsUi receives them.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.core.context.ui.AsNav
import org.mozilla.javascript.annotations.JSFunction
import java.io.IOException
import java.lang.reflect.InvocationTargetException

interface AsUiCommonAdapter<F> : JsObjectCommonAdapter<AsUi, F> {
    override fun createAdaptee(): AsUi {
        return AsUi()
    }

    @JSFunction()
    fun dispatchURL(url: kotlin.Any?) = adaptee.dispatchURL(url)

    @JSFunction()
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getNav(navId: String?): JsObjectAdapter<AsNav> = adaptee.getNav(navId)

    @JSFunction()
    fun isNavAdded(navId: String?): Boolean = adaptee.isNavAdded(navId)

    @JSFunction()
    fun isNavDisplayed(navId: String?): Boolean = adaptee.isNavDisplayed(navId)

    @JSFunction()
    fun presentSystemBrowser(params: kotlin.Any?) = adaptee.presentSystemBrowser(params)

    @JSFunction()
    fun showInAppMessage(params: kotlin.Any?) = adaptee.showInAppMessage(params)

    /**
     * shareText and shareBinary lack the JSFunction annotation the other forwarders carry.
     */
    fun shareText(textToShare: String?, extra: Map<*, *>?) =
            adaptee.shareText(textToShare, extra)

    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: Map<*, *>?) =
            adaptee.shareBinary(uriToShare, extra)

    /**
     * Copies the dialog data and its buttons into mutable structures and converts each
     * button's "action" into an [com.prirero.android.appscripts.core.jscallback.AsFunction].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: Map<*, *>?): JsObjectAdapter<AsAlertDialog>? {
        // Copying lets buttons be replaced without touching the caller's map; a null dialogData
        // leaves data null, and alert then receives null.
        val data = dialogData?.toMutableMap()
        // A missing or null entry gives null, and a non-list value throws ClassCastException.
        val buttons = (data?.get("buttons") as List<*>?)?.toMutableList()
        // Storing the copy back turns a missing key into an explicit null entry.
        data?.put("buttons", buttons)

        // Each map button is copied and set back at its index, so {label, action: fn} becomes
        // {label, action: AsFunction}. Null elements stay null, and non-map elements throw.
        buttons.orEmpty().forEachIndexed { index, it ->
            val button = (it as Map<*, *>?)?.toMutableMap()
            buttons?.set(index, button)
            button?.put("action", toAsFunctionWhenReadFromJsObject(button["action"]))
        }

        return adaptee.alert(data)
    }
}
