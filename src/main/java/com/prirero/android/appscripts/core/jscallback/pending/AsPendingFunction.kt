package com.prirero.android.appscripts.core.jscallback.pending

import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.jscallback.AsFunction
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

/**
 * Container for pending AsFunction, and executor service, from where callback should be executed
 * Needed, when we should execute AsFunction with the same executor, under which it was created
 */
open class AsPendingFunction(
    private val asFunctionToCallBack: AsFunction,
    private val initialExecutorService: ScheduledExecutorService
) {

    /**
     * Resolved from the JsEngine singleton on each access, not captured at construction.
     */
    private val asExecutor: AsExecutor
        get() = JsEngine.getInstance().asExecutor

    /**
     * Runs the callback on initialExecutorService, the executor it was created under, not the
     * caller's thread; the returned Future tracks that scheduled run.
     */
    fun trigger(vararg callBackArgs: Any): Future<*> {
        return asExecutor.executeFunctionOnEventLoop(
            initialExecutorService,
            asFunctionToCallBack,
            callBackArgs
        )
    }

}
