package com.prirero.android.appscripts.core

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import com.google.common.base.MoreObjects
import com.prirero.android.appscripts.core.changetracker.AsChangesPendingListener
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.AsFunctionWithResources
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.RhinoJsEngine
import com.prirero.android.appscripts.rhino.TimeOutProvider
import com.prirero.android.helpers.getClassGenericArgument
import java.util.concurrent.ExecutionException
import timber.log.Timber

abstract class JsEngine<F, A : Any> {

    /**
     * Holds the process-wide engine shared by all getInstance callers.
     */
    companion object {
        // Falls back to the Rhino engine on first access
        private var _jsEngine: JsEngine<*, *>? = null
            get() {
                // Lazy default: the first read with nothing set installs RhinoJsEngine and logs
                // it, so _jsEngine never yields null and the !! below cannot fail.
                if (field == null) {
                    field = RhinoJsEngine
                    Timber.w("JS runtime is $field")
                }
                return field
            }

        private val jsEngine: JsEngine<*, *>
            get() = _jsEngine!!

        /**
         * The cast to JsEngine<Any, *> is unchecked; callers pass function objects as Any and rely
         * on the engine accepting its own F.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST") // logically - is correct
        fun getInstance(): JsEngine<Any, *> =
            jsEngine as JsEngine<Any, *>

        private fun set_jsEngine(engine: JsEngine<*, *>) {
            _jsEngine = engine
        }

        /**
         * Replaces the shared engine for every later getInstance caller, not just one test.
         */
        @VisibleForTesting
        fun setJsEngineForTests(testJsEngine: JsEngine<*, *>) = set_jsEngine(testJsEngine)
    }

    protected abstract fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J>

    abstract val asExecutor: AsExecutor

    abstract val timeOutProvider: TimeOutProvider<F>

    /**
     * @param objToCheck object which should be checked to be 'undefined' javascript object
     * @return true when passed object synonyms to null/void
     * */
    abstract fun isUndefined(objToCheck: Any?): Boolean

    @Throws(ExecutionException::class)
    fun killExecutor() = asExecutor.killInstance()

    @Throws(ExecutionException::class)
    fun reInitExecutor() = asExecutor.reInitInstance()

    /**
     * @return an object which serves undefined variable.
     * */
    abstract fun getUndefined(): Any

    abstract fun wrapToJs(arg: Any?): Any?

    /**
     * @return AsObjectFactory which serves as factory for javascript objects
     * */
    abstract fun getAdapterInstanceFactory(): AsObjectFactory<JsObjectAdapter<*>>

    abstract fun wrapArgsToJs(vararg javaObjectsToWrap: Any?): A

    /**
     * @param asObjectToAdapt java object representing some script.context object. eg AsNav, AsView,...
     * @param asClassToAdapt java object representing interface concrete adaptee represents, it must be extended by adaptee
     * @return javascript wrapper aka Adaptation of passed java object
     */
    @SuppressLint("VisibleForTests")
    @JvmOverloads
    fun <J : JsObjectSelfAdapter> newJsAdapter(asObjectToAdapt: J,
                                               asClassToAdapt: Class<J> = asObjectToAdapt.javaClass
    ): JsObjectAdapter<J> {
        // The adapter is created first and then bound, so a newly built adapter briefly holds
        // whatever adaptee its own creation gave it.
        return newObject(asClassToAdapt).also { it.adaptee = asObjectToAdapt }
    }

    /**
     * Goes through jsAdapterCreator rather than createJsAdapter directly, so a creator swapped in
     * for tests is honoured here too.
     */
    @Suppress("UNCHECKED_CAST")
    fun <J : JsObjectSelfAdapter> newObject(asClass: Class<J>): JsObjectAdapter<J> =
        jsAdapterCreator(asClass as Class<JsObjectSelfAdapter>) as JsObjectAdapter<J>


    /**
     * Converts a script function to [AsFunctionWithResources].
     * */
    abstract fun toAsFunction(jsFunct: F?): AsFunctionWithResources

    fun toChangesListener(asFunction: AsFunctionListener, name: String) =
        AsChangesPendingListener(asFunction, name, asExecutor.currentEventLoopExecutorService)

    /**
     * Wraps [asFunction] into a pending listener bound to the current event loop executor.
     * */
    fun toPendingListener(asFunction: AsFunctionListener) =
        AsPendingListener(asFunction, asExecutor.currentEventLoopExecutorService)

    fun toPendingFunction(asFunction: AsFunction) =
        AsPendingFunction(asFunction, asExecutor.currentEventLoopExecutorService)

    abstract fun toAsFunctionListener(jsFunct: F?): AsFunctionListener

    /**
     * Resolves the adapter class by replacing parts of [asClass]'s canonical name with
     * [jsAdapterSubPackage] and [jsAdapterClassPrefix].
     * */
    @Suppress("UNCHECKED_CAST")
    protected fun <J : JsObjectSelfAdapter> createNameBasedJsAdapter(asClass: Class<J>,
                                                                     jsAdapterSubPackage: String,
                                                                     jsAdapterClassPrefix: String):

            JsObjectAdapter<J> {
        // For a class under .core. whose simple name starts with As, e.g. a.core.ui.AsNav with
        // sub-package ".x." and prefix ".Y", the adapter class looked up is a.x.ui.YNav. Every
        // occurrence of each pattern is replaced, and a missing class makes Class.forName throw
        // ClassNotFoundException.
        val canonicalName = asClass.canonicalName

        return Class.forName(
            canonicalName
                .replace(".core.", jsAdapterSubPackage)
                .replace(".As", jsAdapterClassPrefix))
            .also { validateAdapterClass(it, asClass) }
            .let { getAdapterInstanceFactory().newObject(it as Class<JsObjectAdapter<*>>) } as JsObjectAdapter<J>
    }

    /**
     * Checks that the generic argument of [adapterClass] is [asClass].
     * */
    protected open fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        // Guards against a name match whose adapter is generic over a different adaptee type,
        // which would otherwise fail later with a ClassCastException.
        if (asClass != adapterClass.getClassGenericArgument()) {
            throw IllegalStateException("$adapterClass is not adapting $asClass, " +
                    "but ${adapterClass}")
        }
    }

    /**
     * Kept apart from jsAdapterCreator so the original creator can be restored after a test
     * replaces it.
     */
    val defaultJsAdapterCreator: (Class<JsObjectSelfAdapter>) -> JsObjectAdapter<JsObjectSelfAdapter> =
        ::createJsAdapter

    @set:VisibleForTesting
    var jsAdapterCreator: (asClass: Class<JsObjectSelfAdapter>)
        -> JsObjectAdapter<JsObjectSelfAdapter> = defaultJsAdapterCreator

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", hashCode())
            .toString()
    }


}
