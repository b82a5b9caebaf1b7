/*
 * Lets Rhino scripts render a template against a view object through AsMustacheCommonAdapter.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsMustacheCommonAdapter
import com.prirero.android.appscripts.core.context.AsMustache
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsMustache : AsScriptableObject<AsMustache>(), AsMustacheCommonAdapter<Function> {

    /**
     * The view is untyped, so any script value reaches the adapter as is, and the rendered result
     * is never null.
     */
    @JSFunction
    override fun render(template: String?, NativeView: Any?): String = super.render(template, NativeView)

    override fun createAdaptee() = super.createAdaptee()

    override fun jsConstructor() {}
}
