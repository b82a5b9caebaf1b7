/*
 * Bridges core navigation state into Rhino scripts as read-only properties, with creation and
 * values taken from the shared adapter and re-declared only to carry @JSGetter.
 */
package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.common.context.ui.AsNavCommonAdapter
import com.prirero.android.appscripts.core.context.ui.AsNav
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsNav : AsScriptableObject<AsNav>(), AsNavCommonAdapter<Function> {
    override fun jsConstructor() {}

    /**
     * Both supertypes supply createAdaptee, so the adapter interface's version is chosen
     * explicitly.
     */
    override fun createAdaptee(): AsNav = super<AsNavCommonAdapter>.createAdaptee()

    // Exposed to scripts as the "isVisible" property
    @JSGetter
    override fun getIsVisible(): Boolean = super.getIsVisible()

    @get:JSGetter
    override val navDoc: Map<*, *>? get() = super.navDoc
}
