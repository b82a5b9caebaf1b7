/*
 * Defines the base contract for the script adapters. Each one supplies a fresh adaptee, converts
 * callbacks of type F into AsFunction or AsFunctionListener, and exposes jsEngine for wrapping
 * results.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener

interface JsObjectCommonAdapter<T : JsObject, in F> : JsObjectAdapter<T> {
    fun createAdaptee(): T

    fun toAsFunction(callBackFunction: F?): AsFunction

    /**
     * Accepts an untyped value for callbacks read out of script objects, such as alert button
     * actions.
     */
    fun toAsFunctionWhenReadFromJsObject(callBackFuncFromJsObject: kotlin.Any?): AsFunction

    fun toAsFunctionListener(callBackFunction: F?): AsFunctionListener

    val jsEngine: JsEngine<*, *>

}
