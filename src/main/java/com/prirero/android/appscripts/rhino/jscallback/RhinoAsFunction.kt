/*
 * Adapts a Rhino function into the core callback types, so core code can invoke a script function
 * through BaseAsFunction while the actual call runs in the context and scope captured at
 * construction.
 */
package com.prirero.android.appscripts.rhino.jscallback

import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.BaseAsFunction
import com.prirero.android.appscripts.rhino.RhinoJsEngine

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

open class RhinoAsFunction(private val functionToCall: Function?, private val initialContext: Context, private val initialScope: ScriptableObject) : BaseAsFunction<Array<Any?>>, AsFunctionListener {

    override val jsEngine: RhinoJsEngine
        get() = RhinoJsEngine
    override fun freeResources() {}

    override fun callInner(params: Array<Any?>): Any? {
        // initialScope serves as both the scope and the this object; a null function makes every
        // call return null without touching Rhino.
        return functionToCall?.call(initialContext, initialScope, initialScope, params)
    }

    override fun wrapToJs(vararg javaObjectsToWrap: Any?): Array<Any?> = super<BaseAsFunction>.wrapToJs(*javaObjectsToWrap)

    override fun call(vararg params: Any?): Any? = super<BaseAsFunction>.call(*params)
}
