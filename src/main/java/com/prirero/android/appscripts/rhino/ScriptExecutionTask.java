/*
 * Holds one queued script run, namely its params, done-callback, source and name. When invoked, it
 * hands them to RhinoAsExecutor.executeCompiledScript, which uses the running thread's context and
 * scope. Any failure leaves voidCall unchanged, including the TopLevelAppScriptCallException that
 * method throws.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;

public final class ScriptExecutionTask implements VoidCallable {

    private final RhinoAsExecutor executor;
    /**
     * This raw map may be null; executeCompiledScript then passes an empty object to the script.
     */
    private final Map params;
    private final JsDoneToJavaCallBack callback;
    private final String script;
    private final String scriptName;

    public ScriptExecutionTask(
            RhinoAsExecutor executor, Map params, JsDoneToJavaCallBack callback, String script,
            String scriptName
    ) {
        this.executor = executor;
        this.params = params;
        this.callback = callback;
        this.script = script;
        this.scriptName = scriptName;
    }

    @Override
    public final void voidCall() {
        try {
            executor.executeCompiledScript(params, callback, script, scriptName);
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
