// Stand-in for the PDF SDK's Scheduler2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public class Scheduler2 {
    @NonNull private final io.reactivex.Scheduler scheduler;
    public Scheduler2(@NonNull io.reactivex.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
    /** The scheduler for work of the given priority (one scheduler serves all priorities). */
    @NonNull
    public io.reactivex.Scheduler getScheduler(int priority) {
        return scheduler;
    }
    @NonNull
    public io.reactivex.Scheduler getPriorityScheduler(int priority) {
        return scheduler;
    }
    /** Stops the scheduler's threads. */
    public void shutdown() {
        scheduler.shutdown();
    }
    public void release() { }
}
