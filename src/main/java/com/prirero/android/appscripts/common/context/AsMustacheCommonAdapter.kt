/*
 * Renders a Mustache template for scripts by handing the template and rendering context to an
 * AsMustache adaptee.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsMustache
import org.mozilla.javascript.annotations.JSFunction

interface AsMustacheCommonAdapter<F> : JsObjectCommonAdapter<AsMustache, F> {

    override fun createAdaptee(): AsMustache = AsMustache()

    /**
     * Render a Mustache template with the provided data
     */
    @JSFunction
    fun render(mustacheTemplateToRender: String?, renderingContext: Any?): String {
        // Either argument may be null; no check happens before delegating.
        return adaptee.render(mustacheTemplateToRender, renderingContext)
    }

}
