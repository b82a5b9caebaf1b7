// Stand-in for the PDF SDK's ExecutorFactory, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;

import io.reactivex.schedulers.Schedulers;

/** Thread checks and schedulers. */
public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertMainThread(@NonNull String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkMainThread(@NonNull String message) {
        assertMainThread(message);
    }

    /** A scheduler on one named background thread. */
    @NonNull
    public static Scheduler2 createScheduler(@NonNull final String threadName) {
        return new Scheduler2(Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        })));
    }
}
