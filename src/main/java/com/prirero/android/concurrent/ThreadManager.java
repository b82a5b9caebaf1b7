package com.prirero.android.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Owns the app's shared background executors: a pool for ordinary tasks, a single thread for
 * tasks that must run one after another, and a single thread for Couchbase Lite work.
 * They can be shut down (e.g. while an active event is removed) and built again afterwards.
 */
public final class ThreadManager {

    /**
     * Always 2 to 4 threads. For example, 8 cores give min(7, 4) = 4, and 2 cores give max(2, 1) =
     * 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
    private static final long SHUTDOWN_TIMEOUT_SECONDS = 5;

    /**
     * These fields are replaced after a shutdown. They are only read and written while holding the
     * class lock.
     */
    private static ExecutorService poolExecutor;
    private static ExecutorService serialExecutor;
    private static ExecutorService cblExecutor;

    static {
        // The executors exist before first use. The getters build them again after a shutdown.
        initializeExecutors();
    }

    private ThreadManager() {
        // no instances
    }

    /**
     * Builds every executor that is missing or shut down; executors still running are kept.
     */
    public static synchronized void initializeExecutors() {
        if (poolExecutor == null || poolExecutor.isShutdown()) {
            poolExecutor = Executors.newFixedThreadPool(POOL_SIZE, new NamedThreadFactory("task-pool"));
        }
        if (serialExecutor == null || serialExecutor.isShutdown()) {
            serialExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("task-serial"));
        }
        if (cblExecutor == null || cblExecutor.isShutdown()) {
            cblExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("task-cbl"));
        }
    }

    /**
     * Stops accepting tasks on every executor, interrupts the running ones and waits a short
     * while for them to end. The calling thread may be one of the executors' threads; it is not
     * waited for.
     */
    public static void shutDownExecutors() {
        ExecutorService[] executors;
        // The fields are copied under the lock, but shutting down and waiting happen outside it.
        // Getters on other threads are therefore not blocked during the wait of up to 15 seconds.
        synchronized (ThreadManager.class) {
            executors = new ExecutorService[]{poolExecutor, serialExecutor, cblExecutor};
        }
        for (ExecutorService executor : executors) {
            if (executor != null) {
                executor.shutdownNow();
            }
        }
        String current = Thread.currentThread().getName();
        // A thread of these executors waiting on its own executor would always time out, because
        // that thread cannot end while this call runs.
        if (current.startsWith(NamedThreadFactory.PREFIX)) {
            return;
        }
        for (ExecutorService executor : executors) {
            if (executor == null) {
                continue;
            }
            try {
                // Waits at most 5 seconds per executor, so 15 seconds in all.
                if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    Timber.w("Executor did not terminate in time");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting for the remaining executors.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static synchronized ExecutorService getPoolExecutor() {
        // A caller after shutDownExecutors gets a freshly built executor rather than a shut-down
        // one.
        initializeExecutors();
        return poolExecutor;
    }

    public static synchronized ExecutorService getSerialExecutor() {
        initializeExecutors();
        return serialExecutor;
    }

    static synchronized ExecutorService getCblExecutor() {
        initializeExecutors();
        return cblExecutor;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        static final String PREFIX = "prirero-";
        private final AtomicInteger count = new AtomicInteger();
        private final String name;

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names like "prirero-task-pool-1". shutDownExecutors relies on the prefix to
            // recognise its own threads.
            Thread thread = new Thread(r, PREFIX + name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
