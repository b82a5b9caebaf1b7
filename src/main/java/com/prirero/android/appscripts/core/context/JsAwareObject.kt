/*
 * Base class for objects exposed to scripts. It gives subclasses helpers backed by the shared
 * JsEngine: a null-or-undefined check, a one-entry error map, and conversion of script callbacks
 * into pending functions and listeners.
 */
package com.prirero.android.appscripts.core.context

import androidx.annotation.VisibleForTesting
import com.google.common.collect.ImmutableMap
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener

open class JsAwareObject : JsThreadsAwareObject(), JsObjectSelfAdapter {
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val jsEngine: JsEngine<Any, *>
        get() = JsEngine.getInstance()

    protected fun isNullOrUndefined(objectFromJS: Any?): Boolean {
        // Kotlin null and the engine's own undefined value count the same.
        return objectFromJS == null || jsEngine.isUndefined(objectFromJS)
    }

    protected fun toErrorMap(errorMsg: String): ImmutableMap<String, String> {
        // For example, "boom" becomes a map whose single entry is message to "boom".
        return ImmutableMap.of("message", errorMsg)
    }

    protected fun toPendingFunction(callBack: AsFunction): AsPendingFunction {
        return jsEngine.toPendingFunction(callBack)
    }

    protected fun toPendingListener(listener: AsFunctionListener): AsPendingListener {
        return jsEngine.toPendingListener(listener)
    }
}
