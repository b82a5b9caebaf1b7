// A stand-in for Anko's async helpers (org.jetbrains.anko, anko-commons), which is not served:
// doAsync runs a task on a background pool, uiThread posts back to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * What a [doAsync] task runs in: a weak reference to the receiver that started it, so a
 * [uiThread] block is skipped once that receiver is gone, and the task's exception handler.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>) {
    internal var exceptionHandler: ((Throwable) -> Unit)? = null
}

/**
 * Runs [f] on the main thread with the receiver of the [doAsync] call: at once when already on the
 * main thread, else posted to it. Returns false (and runs nothing) if the receiver was collected.
 * When the task has an exception handler, a throw inside [f] goes to that handler.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    val handler = exceptionHandler
    // Unlike Anko, whose uiThread catches nothing, this stub sends a throw inside f to the doAsync
    // exception handler when one is set.
    val block = Runnable {
        if (handler == null) {
            f(ref)
        } else {
            try {
                f(ref)
            } catch (t: Throwable) {
                handler(t)
            }
        }
    }
    if (Looper.getMainLooper() == Looper.myLooper()) {
        block.run()
    } else {
        AnkoAsync.mainHandler.post(block)
    }
    return true
}

/**
 * Runs [task] on a background thread. A throw from the task goes to [exceptionHandler] when one
 * is given, otherwise it is logged; it never reaches the thread pool.
 */
fun <T> T.doAsync(
        exceptionHandler: ((Throwable) -> Unit)? = null,
        task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    context.exceptionHandler = exceptionHandler
    return AnkoAsync.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) {
                exceptionHandler(t)
            } else {
                Log.e("Anko", "doAsync task failed", t)
            }
        }
    }
}

internal object AnkoAsync {
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val executor: ExecutorService = Executors.newCachedThreadPool(object : ThreadFactory {
        private val count = AtomicInteger()
        override fun newThread(r: Runnable): Thread =
                Thread(r, "anko-async-" + count.incrementAndGet()).apply { isDaemon = true }
    })
}
