/*
 * Decorates a ScheduledFuture so that cancelling it also runs a clean-up callback. Getting
 * results, delays, ordering and status all go straight to the wrapped future.
 */
package com.prirero.android.appscripts.core.commonjs

import com.prirero.android.utils.function.Callback
import java.util.concurrent.Delayed
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Wraps a scheduled future and cleans up the given resources when it is cancelled
 */
internal class ScheduledFutureWithResources<V>(private val sFuture: ScheduledFuture<V>, private val cleanUpResources : Callback) : ScheduledFuture<V> {
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val result = sFuture.cancel(mayInterruptIfRunning)
        // Clean-up runs whatever cancel returned, so it runs even when the task had already
        // finished, and again on each repeated cancel.
        cleanUpResources.call()
        return result
    }

    override fun compareTo(other: Delayed): Int {
        return sFuture.compareTo(other)
    }

    override fun get(): V = sFuture.get()

    override fun get(timeout: Long, unit: TimeUnit): V = sFuture.get(timeout, unit)

    override fun getDelay(unit: TimeUnit): Long = sFuture.getDelay(unit)

    override fun isCancelled(): Boolean = sFuture.isCancelled

    override fun isDone(): Boolean = sFuture.isDone
}
