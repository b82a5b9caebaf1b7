/*
 * Task wrapper that calls the executor's initializeContext, which builds a Rhino context and scope
 * for the running thread. RhinoAsExecutor.initializeJsEngine submits it to each event loop after
 * creating the thread-local holders.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.utils.concurrent.VoidCallable;

public final class ExecutorContextInitializer implements VoidCallable {

    private final RhinoAsExecutor executor;

    public ExecutorContextInitializer(RhinoAsExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final void voidCall() {
        try {
            executor.initializeContext();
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
