/*
 * Base for Kotlin classes handed to Rhino as JS objects: each instance is a ScriptableObject that
 * also adapts a JsObject, which the subclass builds during construction. Rhino sees the Java
 * simple class name as the JS constructor name. The helper methods turn Rhino Function values into
 * AsFunction callbacks through the RhinoJsEngine singleton.
 */
package com.prirero.android.appscripts.rhino

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.helpers.getClassGenericArgument
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

/**
 * Proxy class of ScriptableObject - any instance will be treated as JS object when passed to javascript context
 */
abstract class AsScriptableObject<T : JsObject> : ScriptableObject(), JsObjectAdapter<T> {

    companion object {
        @Suppress("ConstantName")
        private val serialVersionUID: Long = -62713799962997448L
    }

    /**
     * Initialized while this base class is being constructed, so createAdaptee runs before any
     * subclass property initializer and must not read subclass state.
     */
    override var adaptee: T = createAdaptee()
        @VisibleForTesting set

    protected abstract fun createAdaptee(): T
    @Suppress("UNCHECKED_CAST")
    private fun createAdapteeReflectionBased(): T = getClassGenericArgument(this).newInstance() as T

    /**
     * The Js constructor
     */
    abstract fun jsConstructor()

    /**
     * The JS class name for this scriptable object as JS constructor function name
     */
    override fun getClassName(): String = javaClass.simpleName

    val jsEngine: RhinoJsEngine
        get() = RhinoJsEngine

    fun toAsFunction(callBackFunction: Function?): AsFunction =
            jsEngine.toAsFunction(callBackFunction)

    fun toAsFunctionListener(callBackFunction: Function?): AsFunctionListener =
            jsEngine.toAsFunctionListener(callBackFunction)

    /**
     * A null value passes through the cast; any non-Function value makes the cast throw
     * ClassCastException.
     */
    fun toAsFunctionWhenReadFromJsObject(callBackFuncFromJsObject: Any?): AsFunction =
            toAsFunction(callBackFuncFromJsObject as Function?)

    private val undefined_string: String = "undefined"
}
