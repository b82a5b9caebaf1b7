/*
 * Tracks JS setTimeout timers. Each call schedules the converted callback through the global
 * executor and records its future under a random id. That entry is later dropped by the completion
 * callback, by clearTimeout or by clearAll.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.utils.function.Callback

abstract class TimeOutProvider<F>(protected val jsEngine: JsEngine<in F, *>) {

    private val scheduledJsFutures: MutableMap<Int, ScheduledFutureWithResources<*>> = HashMap()

    /**
     * Math.random is in [0, 1), so ids range from 0 to Integer.MAX_VALUE - 1.
     */
    private fun randomInt(): Int =
            (Math.random() * java.lang.Integer.MAX_VALUE).toInt()

    fun clearAll() {
        scheduledJsFutures.values.forEach {
            it.cancel(true)
        }
        scheduledJsFutures.clear()
    }

    fun clearTimeout(timeoutId: Number) {
        // Unknown ids are ignored, and the id is truncated with toInt, so 12.7 looks up 12.
        scheduledJsFutures.remove(timeoutId.toInt())?.cancel(false)
    }

    fun setTimeout(function: F?, delay: Number?): Int {
        val asFunction = jsEngine.toAsFunction(function ?: throw IllegalArgumentException("Missing function for timeout"))
        val timeoutId = randomInt()
        val scheduledJsFuture = JsEngine.getInstance().asExecutor.scheduleInGlobalScope(asFunction, Callback {
            scheduledJsFutures.remove(timeoutId)
        }, CouchTyper.toLong(delay, 0L))
        scheduledJsFutures[timeoutId] = scheduledJsFuture
        return timeoutId
    }
}
