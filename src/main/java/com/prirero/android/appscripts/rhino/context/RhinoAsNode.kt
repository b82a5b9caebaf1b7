/*
 * Exposes a node to Rhino scripts. Its functions make requests and manage event listeners, and its
 * read-only properties give the node's URLs and uuid. All of them delegate to AsNodeCommonAdapter,
 * with callbacks typed as Rhino Function.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsNodeCommonAdapter
import com.prirero.android.appscripts.core.context.AsNode
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsNode : AsScriptableObject<AsNode>(), AsNodeCommonAdapter<Function> {
    @JSFunction
    override fun request(opts: Any?, callback: Function?) {
        super.request(opts, callback)
    }

    @JSFunction
    override fun removeAllEventListeners() {
        super.removeAllEventListeners()
    }

    @JSFunction
    override fun removeEventListener(eventName: String?) {
        super.removeEventListener(eventName)
    }

    /**
     * Returns the adapter's string result to the script, so a caller can keep whatever identifier
     * the adapter hands back.
     */
    @JSFunction
    override fun addEventListener(eventName: String?, pObject: Function?): String? = super.addEventListener(eventName, pObject)

    /**
     * The annotation targets the generated getter, so scripts read dbUrl, url and uuid as
     * properties rather than calling them.
     */
    @get:JSGetter
    override val dbUrl: String? get() = super.dbUrl

    @get:JSGetter
    override val url: String? get() = super.url

    @get:JSGetter
    override val uuid: String? get() = super.uuid

    override fun createAdaptee(): AsNode = super.createAdaptee()

    override fun jsConstructor() {}
}
