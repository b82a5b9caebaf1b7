package com.prirero.android.appscripts.core;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads that run scripts after their pool ("js-workers-pool-thread-1", ...), so they
 * can be told apart in logs and reports. Subclasses give another pool name.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    public static final String JS_WORKERS_THREAD_POOL_NAME = "js-workers-pool";

    /**
     * Starts at 1 and counts per factory instance. It is atomic because a pool may create threads
     * concurrently.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    /**
     * Subclasses override this to give their pool another name.
     */
    protected String getThreadPoolName() {
        return JS_WORKERS_THREAD_POOL_NAME;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // For example, the first thread of the default pool is named "js-workers-pool-thread-1".
        Thread thread = new Thread(runnable, getThreadPoolName() + "-thread-" + threadNumber.getAndIncrement());
        // Script threads never keep the process alive on their own.
        thread.setDaemon(true);
        // A new thread would otherwise take the priority of the thread that creates it.
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
