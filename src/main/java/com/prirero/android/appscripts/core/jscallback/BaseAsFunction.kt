package com.prirero.android.appscripts.core.jscallback

import com.prirero.android.appscripts.core.JsEngine

interface BaseAsFunction<A : Any> : AsFunctionWithResources {
    val jsEngine: JsEngine<*, A>

    // can be optimized when hold args instance , using wrapper pool
    override fun call(vararg params: Any?): Any? = callInner(wrapToJs(*params))

    fun wrapToJs(vararg javaObjectsToWrap: Any?): A {
        return jsEngine.wrapArgsToJs(*javaObjectsToWrap)
    }

    /**
     * Receives args already converted by wrapToJs for this engine.
     */
    fun callInner(params: A): Any?

}
