/*
 * Rhino implementation of JsEngine as a single object. Java values are wrapped with
 * Context.javaToJS in the executor's scope. Rhino Functions become RhinoAsFunction callbacks tied
 * to the executor's current context and scope. Adapter classes are found by name and must extend
 * AsScriptableObject. The executor is looked up through RhinoAsExecutor.getInstance() on every
 * access rather than held.
 */
package com.prirero.android.appscripts.rhino

import com.annimon.stream.Stream
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.jscallback.RhinoAsFunction
import com.prirero.android.appscripts.rhino.utils.RhinoAsObjectFactory
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

object RhinoJsEngine : JsEngine<Function, Array<Any?>>() {

    private var undefined_string: String = "undefined"

    override val timeOutProvider: RhinoTimeOutProvider = RhinoTimeOutProvider(this)

    override fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J> =
            createRhinoNameBasedAdapter(asClass)

    @Suppress("UNCHECKED_CAST")
    override fun getAdapterInstanceFactory(): AsObjectFactory<JsObjectAdapter<*>> =
            RhinoAsObjectFactory as AsObjectFactory<JsObjectAdapter<*>>

    override fun getUndefined(): Any = Undefined.instance

    /**
     * True for Rhino's Undefined and also for a value equal to the string "undefined", so
     * isUndefined("undefined") returns true.
     */
    override fun isUndefined(objToCheck: Any?): Boolean =
            objToCheck == undefined_string || Undefined.isUndefined(objToCheck)

    override fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        // Base-class checks run first; the Rhino rule adds that the adapter must subclass
        // AsScriptableObject so it can be handed to Rhino as a scriptable object.
        super.validateAdapterClass(adapterClass, asClass)
        if (!AsScriptableObject::class.java.isAssignableFrom(adapterClass)) {
            throw IllegalStateException("$adapterClass adapting $asClass must extends AsScriptableObject")
        }
    }

    override fun wrapToJs(arg: Any?): Any? =
            Context.javaToJS(arg, asExecutor.scope)

    override val asExecutor: RhinoAsExecutor
        get() = RhinoAsExecutor.getInstance()

    /**
     * These two fragments are the only Rhino-specific input to the shared name-based adapter
     * lookup.
     */
    private fun <J : JsObjectSelfAdapter> createRhinoNameBasedAdapter(asClass: Class<J>): JsObjectAdapter<J> =
            createNameBasedJsAdapter(asClass, ".rhino.", ".RhinoAs")

    override fun toAsFunction(jsFunct: Function?): RhinoAsFunction =
            toAsFunction(jsFunct, asExecutor.context, asExecutor.scope)

    /**
     * Listeners are plain RhinoAsFunction instances; no separate listener type is built.
     */
    override fun toAsFunctionListener(jsFunct: Function?): AsFunctionListener =
            toAsFunction(jsFunct)

    fun toAsFunction(jsFunct: Function?, initialContext: Context, initialScope: ScriptableObject) =
            RhinoAsFunction(jsFunct, initialContext, initialScope)

    /**
     * Each argument is wrapped in order, and a null array gives an empty result.
     */
    override fun wrapArgsToJs(vararg javaObjectsToWrap: Any?): Array<Any?> =
            Stream.ofNullable(javaObjectsToWrap)
                    .map { wrapToJs(it) }
                    .toArray()
}
