/*
 * Task wrapper that calls the executor's releaseContext, which drops the current thread's Rhino
 * context and scope. RhinoAsExecutor.clearContext runs it synchronously on each event loop, and
 * any exception leaves voidCall unchanged.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.utils.concurrent.VoidCallable;

public final class ExecutorContextCleaner implements VoidCallable {

    private final RhinoAsExecutor executor;

    public ExecutorContextCleaner(RhinoAsExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final void voidCall() {
        try {
            executor.releaseContext();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
