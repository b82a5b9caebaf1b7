/*
 * Runs app scripts on Rhino, giving each event-loop thread of the base executor its own Context
 * and top-level scope, held in thread locals. initializeJsEngine creates the holders and has every
 * loop run initializeContext, which installs the console, the timeout functions and a require
 * backed by the app's script sources. shutdownJsEngine clears the module cache and then releases
 * each loop's context. A script is queued as a ScriptExecutionTask, compiled as a function and
 * called with a new context object, its params and a done-callback. A static singleton is replaced
 * on re-init, and killing it installs a NullStateAsExecutor whose overridden methods do nothing.
 */
package com.prirero.android.appscripts.rhino;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.couchbase.lite.javascript.CustomWrapFactory;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.RhinoLoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsInstaller;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

public class RhinoAsExecutor extends BaseAsExecutor {

    protected static final String TAG = RhinoAsExecutor.class.getSimpleName();

    /**
     * Set per event-loop thread by initializeContext and cleared by releaseContext;
     * initializeJsEngine creates a new holder each time it runs.
     */
    private ThreadLocal<Context> threadLocalContext;

    private ThreadLocal<ScriptableObject> threadLocalScope;

    /**
     * After killInstanceStatic this holds a NullStateAsExecutor, which getInstance then returns
     * because the field is no longer null.
     */
    protected static RhinoAsExecutor instance;

    private RhinoAsExecutor() {
    }

    //region Singleton initialization, management and destruction
    @NonNull
    private static RhinoAsExecutor createAsExecutorInner() {
        return new RhinoAsExecutor();
    }

    public static synchronized RhinoAsExecutor getInstance() {
        if (instance == null) {
            instance = createAsExecutorInner();
        }
        return instance;
    }

    @WorkerThread
    private static synchronized void reInitInstanceStatic() throws ExecutionException {
        synchronized (RhinoAsExecutor.class) {
            if (instance != null) {
                instance.shutdown();
            }

            instance = createAsExecutorInner();
        }
    }

    @WorkerThread
    public static void killInstanceStatic() throws ExecutionException {
        // Killing twice is harmless: the second call shuts down the NullStateAsExecutor, whose
        // shutdown does nothing, and installs a fresh one.
        if (instance != null) {
            instance.shutdown();
        }
        instance = new NullStateAsExecutor();
    }

    @Override
    @WorkerThread
    public void killInstance() throws ExecutionException {
        killInstanceStatic();
    }

    @Override
    public void reInitInstance() throws ExecutionException {
        reInitInstanceStatic();
    }
    //endregion

    /**
     * Compiles a given JavaScript string and runs it on the current thread's context and scope
     *
     * @param script                 The JavaScript as a string to run
     * @param params                 Key-value params
     * @param scriptName             The name of the JavaScript file, will be visible in various logs and traces of this script
     * @param onScriptExecutedObserver A callback which will be called when the script is executed
     */
    public void executeCompiledScript(
            Map params, JsDoneToJavaCallBack onScriptExecutedObserver, String script, String scriptName
    ) throws Exception {
        try {
            // The script function receives three arguments in order: a new AsContext object, the
            // params as a JS object (a fresh empty NativeObject when params are null or empty),
            // and a JS function that forwards the script's done-arguments to the observer.
            Object[] functionArgs = {
                    getJsEngine().newObject(AsContext.class),
                    (params == null || params.isEmpty()) ? new NativeObject() : Context.javaToJS(params, getScope()),
                    new RhinoCallBackWrapper(onScriptExecutedObserver)
            };

            // Rhino's compileFunction expects the source to be a single function, and line
            // numbering starts at 1 under scriptName so that errors point into the script.
            Function function = getContext().compileFunction(getScope(), script, scriptName, 1, null);

            // The thread's scope serves both as the scope and as the this-object of the call.
            function.call(getContext(), getScope(), getScope(), functionArgs);

        } catch (Exception ex) {
            try {
                // The observer is told about the failure first; if its own error handler throws,
                // only a warning is logged, and the rethrow below still happens.
                onScriptExecutedObserver.handleErrorResult(ex);
            } catch (Throwable ex1) {
                PrireRoLog.w(TAG, "Unable to handle AS errors", ex);
            }
            // The script name and params travel with the exception so that
            // LoggingCallableDecorator.logAndReport can unwrap them for the log and the report.
            throw new SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", ex, scriptName, params);
        }
    }

    @Override
    protected void runScriptInner(String script, Map<String, Object> scriptParams, String scriptName, JsDoneToJavaCallBack onScriptExecutedObserver) {
        // The returned future is not kept, so this call neither waits for the script nor sees its
        // outcome.
        executeOnEventLoop(new ScriptExecutionTask(this, scriptParams, onScriptExecutedObserver, script, scriptName));
    }

    @Override
    public void cleanJsScriptsCache() throws ExecutionException {
        clearRequire();
    }

    /**
     * Script-context tracking
     */

    private Context getContextInner() {
        return threadLocalContext.get();
    }

    private void clearRequire() throws ExecutionException {
        executeOnEventLoopSync("clean Require", ModuleCacheInvalidator.INSTANCE);
    }

    private void clearContext() throws ExecutionException {
        // Unlike clearRequire, this runs on every loop because each thread owns its own context
        // and scope.
        executeOnEachEventLoopSync("clean-up context/scope", new ExecutorContextCleaner(this));
    }

    private ScriptableObject getScopeInner() {
        return threadLocalScope.get();
    }

    /**
     * The thread-local entries are removed first, and then Context.exit leaves the context entered
     * by initializeContext on this same thread; Rhino throws IllegalStateException if no context
     * was entered.
     */
    public void releaseContext() throws Exception {
        threadLocalContext.remove();
        threadLocalScope.remove();
        Context.exit();
    }

    public void initializeContext() throws Exception {
        Context context = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which Android
        // cannot load at runtime.
        final int optimizationLevel = -1;
        context.setOptimizationLevel(optimizationLevel);

        // initSafeStandardObjects sets up the standard JS globals without exposing Java packages
        // to scripts.
        ScriptableObject scope = context.initSafeStandardObjects();

        threadLocalContext.set(context);
        threadLocalScope.set(scope);

        context.setWrapFactory(new CustomWrapFactory(scope));

        final Object consoleObject = Context.javaToJS(new AsConsole(), scope);
        ScriptableObject.putProperty(scope, "console", consoleObject);

        // Hands RhinoTimeOutProvider, whose JSStaticFunction methods are setTimeout and
        // clearTimeout, to the installer for this scope.
        ScopeFunctionsInstaller.install(scope, RhinoTimeOutProvider.class);

        final AppScriptsModuleProvider moduleSourceProvider = new AppScriptsModuleProvider(getAppScripts());
        // When a soft-cached script is still held, its stored revision comes back to getModule as
        // the validator, so the cached script is reused until the revision changes.
        final SoftCachingModuleScriptProvider moduleScriptProvider = new SoftCachingModuleScriptProvider(moduleSourceProvider);

        new RequireBuilder().setModuleScriptProvider(moduleScriptProvider);

        final PatchedRequire patchedRequire = new PatchedRequire(context, scope, moduleScriptProvider, null, null, true);
        // The require object gets the thread's scope as its parent and prototype before being
        // installed into that scope.
        patchedRequire.setParentScope(scope);
        patchedRequire.setPrototype(scope);
        patchedRequire.install(scope);
    }

    @WorkerThread
    protected void clearRequireCacheAndContext() throws ExecutionException {
        clearRequire();
        clearContext();
    }

    @Override
    protected void shutdownJsEngine() throws ExecutionException {
        super.shutdownJsEngine();
        clearRequireCacheAndContext();
    }

    @Override
    protected synchronized void initializeJsEngine() {
        // Fresh holders mean values set on earlier holders are no longer visible. The non-sync
        // call queues initialization on each loop without waiting for it.
        synchronized (this) {
            threadLocalContext = new ThreadLocal<>();
            threadLocalScope = new ThreadLocal<>();

            executeOnEachEventLoop("initialize", new ExecutorContextInitializer(this));
        }
    }

    @Override
    @NonNull
    protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
        return new RhinoLoggingCallableDecorator<>(callable);
    }

    //region public and private logging methods
    @NonNull
    private String getCurrentThreadDebugInfo() {
        final Thread currentThread = Thread.currentThread();

        return "thread: " + currentThread.getName() + " {" + currentThread.getId() + "}";
    }

    @NonNull
    private String getContextDebugInfo() {
        final Context context = getContextInner();
        // The hash code tells context instances apart in logs; context-null means this thread has
        // no initialized context.
        return context != null ? "context-" + context.hashCode() : "context-null";
    }

    @NonNull
    private String getScopeDebugInfo() {
        final ScriptableObject scope = getScopeInner();
        return scope != null ? "scope-" + scope.hashCode() : "scope-null";
    }

    @Override
    @NonNull
    public String getDebugInfo() {
        // Yields text such as (thread: loop-1 {12}, context-123, scope-456).
        return "(" + getCurrentThreadDebugInfo() + ", " + getContextDebugInfo() + ", " + getScopeDebugInfo() + ")";
    }
    //endregion

    @NonNull
    public Context getContext() {
        final Context context = getContextInner();
        // Off an initialized event-loop thread this fails with VerifyException, and the message
        // carries the debug info.
        Verify.verifyNotNull(context, "No context found for thread: " + getDebugInfo());
        return context;
    }

    @NonNull
    public ScriptableObject getScope() {
        final ScriptableObject scope = getScopeInner();
        Verify.verifyNotNull(scope, "No scope found for thread: " + getDebugInfo());
        return scope;
    }

    @NonNull
    @Override
    protected JsEngine<?, ?> getJsEngine() {
        return RhinoJsEngine.INSTANCE;
    }

    /**
     * JS function that passes its arguments back to the Java callback when the script is done
     */
    private class RhinoCallBackWrapper extends BaseFunction {

        private static final long serialVersionUID = 7774618789289040750L;
        private final JsDoneToJavaCallBack callback;

        public RhinoCallBackWrapper(JsDoneToJavaCallBack callback) {
            this.callback = callback;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // The script's arguments reach onDone unconverted, and the script receives undefined
            // as the function's result.
            callback.onDone(args);
            return getJsEngine().getUndefined();
        }

    }

    /**
     * Executor installed by killInstanceStatic: scripts, worker tasks and lifecycle calls are
     * ignored, and scheduling returns a shared placeholder future.
     */
    public static class NullStateAsExecutor extends RhinoAsExecutor implements NullStateExecutor {

        @Override
        protected void shutdown() {
            // NOP
        }

        @Override
        protected void initialize() {
            // NOP
        }

        @Override
        protected void clearRequireCacheAndContext() {
            // NOP
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void runScript(
                String script, Map<String, Object> scriptParams, String scriptName,
                OnScriptExecutedCallBack appScriptExecutable
        ) {
            // NOP
        }

        @Override
        public void executeAppScriptsWorker(VoidCallable runnable) {
            // NOP
        }

        @Override
        public <V> Future<V> executeOnEventLoop(Callable<V> callable) {
            // One shared placeholder future is cast, unchecked, to any requested value type.
            return (Future<V>) NullStateScheduledFuture.instance;
        }

        @Override
        public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long delay) {
            return (ScheduledFuture<V>) NullStateScheduledFuture.instance;
        }
    }
}
