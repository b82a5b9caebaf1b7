/*
 * Exposes navigation state to scripts as read-only properties, a visibility flag and a navigation
 * document map, both read directly from an AsNav adaptee.
 */
package com.prirero.android.appscripts.common.context.ui

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.context.ui.AsNav
import org.mozilla.javascript.annotations.JSGetter

interface AsNavCommonAdapter<F> : JsObjectCommonAdapter<AsNav, F> {

    override fun createAdaptee() = AsNav()

    @JSGetter
    fun getIsVisible(): Boolean = adaptee.getIsVisible()

    @get:JSGetter
    val navDoc: Map<*, *>?
        get() {
            return adaptee.navDoc
        }
}
