package com.prirero.android.appscripts.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.annimon.stream.function.Supplier;
import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.AsFunctionWithResources;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.JsSources;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Main interface class to JavaScript execution (app scripts). Everything
 * happens on
 * this instance, all Android-related back-end helpers shouldn't need to know
 * anything
 * about JS.
 */
public interface AsExecutor {

    /**
     * Used for debugging only.
     *
     * @return Instance debug information
     */
    @NonNull
    String getDebugInfo();

    /**
     * Use to release interpreter that is used by this executor. He should also reinitialize
     * instance after this call to use it again.
     * Should be called in background Thread because it will wait for completion.
     * @throws ExecutionException
     */
    @WorkerThread
    void killInstance() throws ExecutionException;

    /**
     * Use to reinitialize interpreter that is used by this executor
     */
    void reInitInstance() throws ExecutionException;

    /**
     * This method should be called in background Thread because it will wait for completion.
     */
    @WorkerThread
    void cleanJsScriptsCache() throws ExecutionException;

    /**
     * Sets apps scripts for this and only this instance. Used only in tests to
     * set exact JS scripts. Do not use anywhere else, as this violates the idea
     * of single-source-of-truth (script must be on disk).
     */
    @VisibleForTesting
    void setAppScripts(JsSources scripts);

    /**
     * Exposes one of the JS event-loop schedulers so tests can drive work on a real script thread;
     * which loop is returned is not fixed.
     */
    @VisibleForTesting
    Scheduler getRandomJsEventLoopScheduler();

    /**
     * Schedules the function in the global script scope after scheduledMillis; the returned future
     * also holds the resources tied to the function, so callers cancel through it.
     */
    ScheduledFutureWithResources<?> scheduleInGlobalScope(AsFunctionWithResources asFunction, Callback callback,
            long scheduledMillis);

    <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> callable, long millisec);

    /**
     * Executes on an idle or random event loop.
     */
    <V> Future<V> executeOnEventLoop(Callable<V> callable);

    /**
     * Runs the callable once on every event loop and blocks the caller until all have finished; a
     * failure on any loop surfaces as ExecutionException.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    void executeOnEachEventLoopSync(String callerName, VoidCallable voidCallable) throws ExecutionException;

    /**
     * Executes scripts by given Function, using PerformScriptCallback.result()
     * as a Disposable implementation.
     */
    @Deprecated
    Future<?> executeFunctionOnCurrentEventLoop(AsFunction asFunction, Object[] arguments);

    /**
     * Picks the event loop itself, unlike the overload that takes an explicit executor service.
     */
    @VisibleForTesting
    @Deprecated
    Future<?> executeFunctionOnEventLoop(AsFunction asFunction, Object[] arguments);

    /**
     * Executes scripts by given Function, using PerformScriptCallback.result()
     * as a Disposable implementation. Does not use asFunction.getTimeout().
     */
    @Deprecated
    @NonNull
    Future<?> executeFunctionOnEventLoop(
            @NonNull ScheduledExecutorService eventLoopThread,
            @NonNull AsFunction asFunction,
            @NonNull Object[] arguments
    );

    /**
     * MUST be used to execute any JS function synchronously from some worker thread(in particular - from scheduleAtFixedRate)
     */
    @Deprecated
    void executeAppScriptsWorker(VoidCallable voidCallable);

    /**
     * MUST be used to execute any JS function asynchronously(with results stored
     * in AS_Promise.resultsStorage) from some worker thread(in particular -
     * from scheduleAtFixedRate)
     */
    @Deprecated
    void executeAppScriptsWorker(Supplier<Object[]> argumentsSupplier, @NonNull AsFunction asFunction);

    /**
     * Checks if current script thread is AsExecutor scripts processing event
     * loop. If this is true - it is ok to call JS processing on this thread.
     *
     * @return ScheduledExecutorService if this thread is AsExecutor processing
     *         thread, null otherwise
     */
    @Deprecated
    ScheduledExecutorService getCurrentEventLoopExecutorService();

    /**
     * Scheduler bound to the event loop of the calling script thread, for Rx chains that must stay
     * on the interpreter that started them.
     */
    Scheduler getCurrentJsEventLoopScheduler();

    /**
     * Scheduler for background JS work that does not have to run on a particular event loop.
     */
    Scheduler getJsWorkersScheduler();

    <T> SingleTransformer<T, T> applyJsSchedulers();

    /**
     * Shorthand for running the script with no event name, parameter or callback.
     */
    @Deprecated
    void runScript(@Nullable AppScriptInfo data);

    /**
     * Fire-and-forget form: errors are not reported back to the caller.
     */
    @Deprecated
    void runScript(@Nullable AppScriptInfo data, String eventName, Object parameter);

    /**
     * Asynchronous; the callback gets either the script result or the error.
     */
    @Deprecated
    void runScript(@Nullable AppScriptInfo data, String eventName, Object parameter,
            OnScriptExecutedCallBack callback);

    /**
     * Same as the callback form above, without an event name or parameter.
     */
    @Deprecated
    void runScript(@Nullable AppScriptInfo data, OnScriptExecutedCallBack callback);

    /**
     * Perform the script by given name.
     * eventName parameter can be set to null. This. will set default value -
     * APP_SCRIPT_EVENT_JS.
     */
    @Deprecated
    void runScript(String scriptName, Map<String, Object> parameter, String eventName, OnScriptExecutedCallBack callback);

    /**
     * Blocks the calling thread until the script finishes; anything the script throws is rethrown
     * to the caller.
     */
    @Deprecated
    Object runScriptSynchronously(AppScriptInfo data, String eventName, Object parameter) throws Throwable;

    /**
     * Blocking form with no event name or parameter.
     */
    @Deprecated
    Object runScriptSynchronously(AppScriptInfo data) throws Throwable;

    /**
     * Perform the script by given parameters synchronously
     *
     * @return result of script execution, 4 possible types:
     *         1) simple primitive type (int, double, string ...)
     *         2) list of object
     *         3) map of object
     *         4) list of map of object
     * @throws Throwable
     */
    @Deprecated
    Object runScriptSynchronously(String scriptName, Map<String, Object> parameter, String eventName) throws Throwable;

    /**
     * Like the other blocking forms but gives up after waitSeconds; a script that reports an error
     * surfaces as ErrorResultException.
     */
    @Deprecated
    Object runScriptSynchronously(String scriptName, Map<String, Object> parameter, String eventName, int waitSeconds)
            throws InterruptedException, Throwable, ErrorResultException;

    /**
     * @param eventName must be provided if appScript is not null
     */
    Single<Object> performScript(@Nullable AppScriptInfo appScript, String eventName, Object parameter);

    /**
     * Reactive form for a script that needs no event name; appScript may be null.
     */
    Single<Object> performScript(@Nullable AppScriptInfo appScript);

    /**
     * @throws ErrorResultException onErrorHandler will be called with this exception if applicable
     */
    Single<Object> performScript(String scriptName, Map<String, Object> parameter, String eventName);
}
