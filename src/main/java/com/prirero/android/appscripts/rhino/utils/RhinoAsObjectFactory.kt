package com.prirero.android.appscripts.rhino.utils

import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.RhinoAsExecutor
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import java.util.ArrayList
import java.util.WeakHashMap

/**
 * Creates Rhino objects from Java classes, defining each class in a top-level scope once before
 * instantiating it by its simple name.
 */
object RhinoAsObjectFactory : AsObjectFactory<AsScriptableObject<*>> {

    // Java classes already defined per top-level scope, scopes held weakly
    private val perScopeRegisteredToExposeJavaClasses = WeakHashMap<Scriptable, ArrayList<Class<out AsScriptableObject<*>>>>()

    /*
     * ScriptableObject::defineClass does an implicit "newInstance" to instantiate a (javascript) from a given Class instance
     * context.newObject does, as defined in implementing Function, an explicit "new" with a javascript class from a defined name
     */
    override fun <T : AsScriptableObject<*>> newObject(asClass: Class<T>): T {
        val topScope = topLevelScope
        val currentContext = currentContext

        // The map is shared across threads, so lookup, insert and define happen under one lock;
        // otherwise two callers could define the same class twice.
        synchronized(perScopeRegisteredToExposeJavaClasses) {
            val scopeRegisteredJavaClasses = perScopeRegisteredToExposeJavaClasses[topScope] ?: ArrayList<Class<out AsScriptableObject<*>>>().apply {
                perScopeRegisteredToExposeJavaClasses[topScope] = this
            }

            // defineClass runs only the first time a class is seen for this scope; later calls
            // skip straight to instantiation.
            if (!scopeRegisteredJavaClasses.contains(asClass)) {
                ScriptableObject.defineClass(topScope, asClass)
                scopeRegisteredJavaClasses.add(asClass)
            }
        }

        // Instantiation happens outside the lock, since it only needs the class already defined
        // above.
        return createNewJsObjectFromJavaClass(asClass, topScope, currentContext)
    }

    private fun <T : AsScriptableObject<*>> createNewJsObjectFromJavaClass(asClass: Class<T>, topScope: Scriptable, context: Context): T {
        // ScriptableObject::defineClass does an implicit "newInstance" to instantiate a (javascript) from a given Class instance
        // context.newObject does, as defined in implementing Function, an explicit "new" with a javascript class from a defined name

        @Suppress("UNCHECKED_CAST")
        return context.newObject(topScope, asClass.simpleName) as T
    }

    private val currentContext: Context get() = RhinoAsExecutor.getInstance().context
    private val topLevelScope: Scriptable get() = RhinoAsExecutor.getInstance().scope
}
