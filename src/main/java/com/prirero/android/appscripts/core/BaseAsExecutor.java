/*
 * Runs JavaScript app scripts and functions on two kinds of thread pools, both created at
 * construction: a list of single-thread scheduled executors that act as event loops, and a fixed
 * pool of workers. Each loop thread can find its own executor through a thread-local, so code
 * already on a loop can schedule more work on that same loop. Other callers get an idle loop or a
 * random one. Scripts arrive as source text or as AppScriptInfo, pass the null and enabled checks
 * in runScript, and reach the subclass's runScriptInner with a callback that feeds an Rx Single, a
 * latch or a log. shutdown clears engine state first, then stops the workers and the loops.
 */
package com.prirero.android.appscripts.core;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Supplier;
import com.google.common.base.MoreObjects;
import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.commonjs.ScheduledFutureWithResources;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.AsFunctionWithResources;
import com.prirero.android.appscripts.core.utils.CallableDecorator;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.helpers.ExecutorsHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.JsSources;
import com.prirero.android.utils.concurrent.ThrowingCountDownLatch;
import com.prirero.android.utils.concurrent.VoidCallable;
import com.prirero.android.utils.function.Callback;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleTransformer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Provides base App Script execution functionality.
 * The actual execution will be performed by one of the implementing engines.
 */
public abstract class BaseAsExecutor implements AsExecutor {

    /**
     * Both counts default to the processor count, e.g. 8 loops and 8 workers on an eight-core
     * device. They are read only in initializeExecutorServices, so setJsLoopThreadsCount affects
     * only executors built after it is called.
     */
    private static int JS_LOOP_THREADS_COUNT = Runtime.getRuntime().availableProcessors();
    private static int JS_WORKER_THREADS_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Shared zero-length array, used as the arguments for delayed functions in
     * scheduleInGlobalScope.
     */
    private static final Object[] EMPTY_ARGS = new Object[]{};

    private ExecutorService workersExecutorService;

    /**
     * Left null until getAppScripts falls back to AppScripts.INSTANCE; setAppScripts can replace
     * it at any time.
     */
    private JsSources appScripts = null;
    /**
     * One single-thread executor per loop. It is emptied by shutdown, after which
     * getEventLoopExecutorService fails its non-empty check.
     */
    private List<ScheduledThreadPoolExecutor> eventLoopExecutorServices;

    protected BaseAsExecutor() {
        // Executors and engine are built inside the constructor, so a subclass override of
        // initializeJsEngine runs before that subclass's own field initializers and constructor
        // body.
        initialize();
    }

    @NonNull
    private OnScriptExecutedCallBack createErrorLoggingCallBack(@Nullable AppScriptInfo script) {
        // Used when the caller supplies no callback: errors are logged with the script path, or
        // "null" when there is no script info, and results are dropped.
        return new OnScriptExecutedCallBack() {
            @Override
            public void onErrorResult(Throwable e) {
                Timber.e(e, "Error at execution of AppScript: " + (script != null ? script.getJsPath() : "null"));
            }

            @Override
            public void onSuccessResult(Object o) {
                // NO-OP
            }
        };
    }

    private Single<Object> createSingle(Consumer<OnScriptExecutedCallBack> createCallBack) {
        // Single.create defers the work, so the script runs once per subscription and not when
        // this method is called. The callback passes the result or error straight to that
        // subscriber's emitter.
        return Single.create(emitter -> createCallBack.accept(getEmitRxSingleCallBack(emitter)));
    }

    @NonNull
    private OnScriptExecutedCallBack getEmitRxSingleCallBack(SingleEmitter<Object> emitter) {
        return new OnScriptExecutedCallBack() {
            @Override
            public void onErrorResult(Throwable e) {
                emitter.onError(e);
            }

            @Override
            public void onSuccessResult(Object o) {
                emitter.onSuccess(o);
            }
        };
    }

    @NonNull
    private String getJsSourceCode(@Nullable AppScriptInfo script) throws IOException {
        return getAppScripts().getJsSourceCode(script.getJsPath());
    }

    @NonNull
    private String getStateInfo() {
        // Produces text like "Sub{id=123, eventLoops=[ex{456, active: true}], workers=ex{789,
        // active: true}#4}", used in log lines and toString.
        List<String> singleExecutors = Stream.of(eventLoopExecutorServices).map(this::getShortExecutorInfo).collect(Collectors.toList());
        String workersEx = getShortExecutorInfo(workersExecutorService) + getPoolSize(workersExecutorService);
        return MoreObjects.toStringHelper(this).add("id", hashCode()).add("eventLoops", singleExecutors).add("workers", workersEx).toString();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void setJsLoopThreadsCount(int jsLoopThreadsCount) {
        JS_LOOP_THREADS_COUNT = jsLoopThreadsCount;
    }

    private void shutdownExecutorServices() throws ExecutionException {
        Timber.w("Cleaning-up  ex-rs" + ' ' + getStateInfo());

        // Runs the clean-up task on every loop and waits for it, up to five seconds per loop,
        // while the loops still accept work. Only after that are the executors stopped: workers
        // with shutdownNow, which interrupts running tasks, and loops with shutdown, which lets
        // tasks already queued finish.
        executeOnEachEventLoopSync("clean-up executors refs", new ExecutorVoidCallable(this));

        workersExecutorService.shutdownNow();

        Stream.of(eventLoopExecutorServices).forEach(ExecutorService::shutdown);
        eventLoopExecutorServices.clear();
    }

    /**
     * Waits on the futures one after another, so with four loops that never answer the total wait
     * can reach twenty seconds.
     */
    private void wait(String info, List<Future<Void>> singleThreadExecs) throws ExecutionException{

        for(Future<Void> executorFuture: singleThreadExecs) {
            wait(info, executorFuture);
        }
    }

    public void setThreadLocalExecutor(ScheduledThreadPoolExecutor executor) throws Exception{
        // Binds a loop to the calling thread. getCurrentEventLoopExecutorService only works on
        // threads where this has run.
        threadLocalExecutor.set(executor);
    }

    @Override
    public <T> SingleTransformer<T, T> applyJsSchedulers() {
        // Work subscribes on the worker pool and results are delivered on the loop of the thread
        // that applies this transformer. It must therefore be applied on a loop thread, or the
        // lookup fails with a VerifyException.
        return upstream -> upstream.subscribeOn(getJsWorkersScheduler())
                .observeOn(getCurrentJsEventLoopScheduler());
    }

    protected Callable<?> asCallable(AsFunction jsFunction, Object[] arguments) {
        // The function is not called here. It runs only when the returned Callable runs, on
        // whichever executor receives it.
        return () -> jsFunction.call(arguments);
    }

    protected JsDoneToJavaCallBack asJsToJavaCallBack(OnScriptExecutedCallBack callBack) {
        return new JsDoneToJavaCallBack(callBack);
    }

    /**
     * Executes function on special as engine workers.
     * Work load is getting balanced between available workers.
     */
    @Override
    public void executeAppScriptsWorker(VoidCallable callable) {
        ExecutorService workersExecutorService = getWorkersExecutorService();
        // Once the pool is shut down, tasks are logged and dropped rather than rejected with an
        // exception.
        if(workersExecutorService.isShutdown()) {
            Timber.w("Unable to run on "+ workersExecutorService+" after shut-down. Skipping. " + getDebugInfo());
            return;
        }

        // this method is designed to provide fire and forget fashion
        workersExecutorService.submit(decorateWithLogging(callable));
    }

    @Override
    public Future<?> executeFunctionOnCurrentEventLoop(AsFunction jsFunction, Object[] arguments) {
      // Fails through Verify when the calling thread has no loop bound to it.
      return executeFunctionOnEventLoop(getCurrentEventLoopExecutorService(), jsFunction, arguments);
    }

    @NonNull
    @Override
    public Future<?> executeFunctionOnEventLoop(ScheduledExecutorService eventLoopExecutor, @NonNull AsFunction jsFunction, Object[] arguments) {
        Verify.verifyNotNull(jsFunction, "Nothing to execute, function is null");
        Callable<?> toExecute = asCallable(jsFunction, arguments);
        return executeOnEventLoop(eventLoopExecutor, toExecute);
    }

    protected List<Future<Void>> executeOnEachEventLoop(String executionInfo, VoidCallable toExecute) {
        // The same decorated callable is submitted to every loop, so toExecute runs once per loop,
        // e.g. three times with three loops, each run logging executionInfo at verbose level.
        CallableDecorator<Void> callableToExecute = new CallableDecorator<>(toExecute, () -> Timber.v(executionInfo + " completed " + getDebugInfo()));
        return Stream.of(eventLoopExecutorServices)
                .map(eventLoopExecutor -> executeOnEventLoop(eventLoopExecutor, callableToExecute))
                .collect(Collectors.toList());
    }

    /**
     * Executes on each event loop. synchronously. Should be used only when you need the result imminently.
     * Usage on background thread is recommended
     *
     * @param executionInfo describes the action you are performing for debug purpose
     * @param toExecute action to execute
     *
     * @throws ExecutionException if action throws exception
     */
    @Override
    public void executeOnEachEventLoopSync(String executionInfo, VoidCallable toExecute) throws ExecutionException {
        // Timeouts and interrupts during the wait are only logged. A failure thrown by the action
        // on any loop surfaces as ExecutionException and stops waiting on the remaining loops.
        wait(executionInfo, executeOnEachEventLoop(executionInfo, toExecute));
    }

    @NonNull
    protected <V> Future<V> executeOnEventLoop(ScheduledExecutorService eventLoopExecutor, Callable<V> toExecute) {
        // A shut-down loop gets the shared placeholder future, whose get returns null at once, so
        // callers that wait on it do not block.
        if(eventLoopExecutor.isShutdown()) {
            Timber.v("Unable to run on "+ eventLoopExecutor+" after shut-down. Skipping. " + getDebugInfo());
            return NullStateScheduledFuture.instance;
        }

        return eventLoopExecutor.submit(decorateWithLogging(toExecute));
    }

    /**
     * Executes on one of the event loops and waits for completion.
     * Effectively runs synchronously
     * Usage on background thread is recommended
     *
     * @param executionInfo just for debug purpose
     * @param toExecute function to execute
     *
     * @throws ExecutionException if action throws exceptions
     */
    protected void executeOnEventLoopSync(String executionInfo, VoidCallable toExecute) throws ExecutionException {
        // Picks an idle or random loop, then waits up to five seconds for the action.
        wait(executionInfo, executeOnEventLoop(toExecute));
    }

    public JsSources getAppScripts() {
        // Resolved lazily, so a source set through setAppScripts before the first use replaces the
        // default entirely.
        if(appScripts == null) {
            appScripts = AppScripts.INSTANCE;
        }
        return appScripts;
    }

    /**
     * @return single threaded pool bounded to currently running Thread
     */
    @Override
    public ScheduledExecutorService getCurrentEventLoopExecutorService() {
        // Only set on threads that called setThreadLocalExecutor. On any other thread the lookup
        // is null and Verify throws.
        ScheduledExecutorService eventLoopExecutorServiceForThread = threadLocalExecutor.get();
        Verify.verifyNotNull(eventLoopExecutorServiceForThread, "No context found for thread: "+ getDebugInfo());
        return eventLoopExecutorServiceForThread;
    }

    @Override
    public Scheduler getCurrentJsEventLoopScheduler() {
        return Schedulers.from(getCurrentEventLoopExecutorService());
    }

    /**
     * Synchronized on this instance, like getWorkersExecutorService. It returns the first loop
     * reporting no active thread. When all loops are busy it picks one uniformly at random, e.g.
     * an index from 0 to 3 with four loops. getActiveCount is an approximate figure, so "idle" is
     * only a hint.
     */
    protected synchronized ScheduledExecutorService getEventLoopExecutorService() {
        Verify.verify(!eventLoopExecutorServices.isEmpty(), "No event loops found: " + getStateInfo());

        for (ScheduledThreadPoolExecutor eventLoop: eventLoopExecutorServices) {
            if(eventLoop.getActiveCount() == 0) {
                return eventLoop;
            }
        }

        int randomIndex = ThreadLocalRandom.current().nextInt(0, eventLoopExecutorServices.size());
        return eventLoopExecutorServices.get(randomIndex);
    }

    @NonNull
    protected JsEngine<?, ?> getJsEngine() {
        return JsEngine.getInstance();
    }

    @Override
    public Scheduler getJsWorkersScheduler() {
        return  Schedulers.from(getWorkersExecutorService());
    }

    @NonNull
    protected String getPoolSize(ExecutorService executor) {
        if(executor instanceof ThreadPoolExecutor) {
            // e.g. "#4" for a pool that has started four threads. Executors of other types cannot
            // report a size here.
            return '#'+ Integer.toString(((ThreadPoolExecutor) executor).getPoolSize());
        } else {
            return "#unknown";
        }
    }

    @Override
    public Scheduler getRandomJsEventLoopScheduler() {
        return Schedulers.from(getEventLoopExecutorService());
    }

    @NonNull
    protected String getShortExecutorInfo(ExecutorService executor) {
        return "ex{"+ executor.hashCode()+", active: " + (!executor.isShutdown()) + '}';
    }

    protected synchronized ExecutorService getWorkersExecutorService() {
        return workersExecutorService;
    }

    protected void initialize() {
        initializeExecutorServices();
        initializeJsEngine();
    }

    protected void initializeExecutorServices() {
        eventLoopExecutorServices = new ArrayList<>();

        // Each loop is added to the list before a ScheduledExecutorVoidCallable holding this
        // instance and that loop is submitted to it, so the task runs on the loop's only thread.
        for(int i = 0; i < JS_LOOP_THREADS_COUNT; i++) {
            ScheduledThreadPoolExecutor eventLoopExecutor = ExecutorsHelper.newSingleThreadScheduledExecutor(new EventLoopThreadFactory());

            eventLoopExecutorServices.add(eventLoopExecutor);
            executeOnEventLoop(eventLoopExecutor, new ScheduledExecutorVoidCallable(this, eventLoopExecutor));
        }

        // Workers use the default thread factory. Loop threads use EventLoopThreadFactory, which
        // gives them their own pool name.
        workersExecutorService = Executors.newFixedThreadPool(JS_WORKER_THREADS_COUNT, new JsDefaultThreadFactory());

        Timber.w("Initializing ex-rs" + ' ' + getStateInfo());
    }

    protected abstract void initializeJsEngine();

    /**
     * Every task this class submits to a loop or a worker passes through this wrapper first.
     */
    @NonNull
    protected abstract <V> LoggingCallableDecorator<V> decorateWithLogging(Callable<V> toExecute);

    /**
     * Executes and returns Rx Single wrapper of result
     * Useful for abstracted access to JavaScript.
     */
    @Override
    public Single<Object> performScript(String scope, Map<String, Object> params, String debugName) {
        return createSingle(callback -> runScript(scope, params, debugName, callback));
    }

    @Override
    public Single<Object> performScript(@Nullable AppScriptInfo script, String extraVarName, Object extraVarValue) {
        return createSingle(callback -> runScript(script, extraVarName, extraVarValue, callback));
    }

    /**
     * Helper method to run scripts
     *
     * @param scope       script content ([JavaScript] code)
     * @param globalScope parameters passed to the script
     * @param scopeName   name of the script (only for debug purposes)
     * @param callback    handle error or successful execution
     */
    @Override
    public void runScript(String scope, Map<String, Object> globalScope, String scopeName, OnScriptExecutedCallBack callback) {
        JsDoneToJavaCallBack jsDoneToJavaCallBack = asJsToJavaCallBack(callback);
        // A null scope is reported before the enabled flag is read. Both failures go to the
        // callback as error text instead of being thrown.
        if (scope == null) {
            jsDoneToJavaCallBack.handleErrorResult("Unable to execute null script for path: " + scopeName);
        } else if(getAppScripts().appScriptsEnabled()) {
            runScriptInner(scope, globalScope, scopeName, jsDoneToJavaCallBack);
        } else {
            jsDoneToJavaCallBack.handleErrorResult("App Script is not enabled");
        }
    }

    protected abstract void runScriptInner(String scope, Map<String, Object> globalScope, String scopeName, JsDoneToJavaCallBack jsDoneToJavaCallBack);

    /**
     * Helper  method to run synchronously (blocks calling thread) scripts with parameters
     * Should reuse {@link #runScript} internally
     *
     * @param scope       [JavaScript] code
     * @param params      actual parameters and value for the parameters
     * @param scriptPath  name of the script
     * @param syncTimeoutSeconds timeout in seconds
     *
     */
    @Override
    public Object runScriptSynchronously(String scope, Map<String, Object> params, String scriptPath, int syncTimeoutSeconds) throws InterruptedException, Throwable, ErrorResultException {

        // One count: whichever callback fires first releases the waiting caller.
        ThrowingCountDownLatch asyncResultLatch = new ThrowingCountDownLatch(1, "JS ("+ scriptPath +')');
        AtomicReference<Object> asyncResultRef = new AtomicReference<>();
        AtomicReference<Throwable> asyncErrorRef = new AtomicReference<>();

        OnScriptExecutedCallBack callback = new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                asyncResultRef.set(result);
                asyncResultLatch.countDown();
            }

            @Override
            public void onErrorResult(Throwable error) {
                asyncErrorRef.set(error);
                asyncResultLatch.countDown();
            }
        };

        runScript(scope, params, scriptPath, callback);
        // Blocks the caller for up to syncTimeoutSeconds. The callback may fire on another thread,
        // which is why the outcome travels through atomic references.
        asyncResultLatch.awaitThrowing(syncTimeoutSeconds, TimeUnit.SECONDS);

        Throwable asyncError = asyncErrorRef.get();
        // An error takes priority over a result. With neither set, null is returned.
        if(asyncError != null) {
            throw asyncError;
        } else {
            return asyncResultRef.get();
        }
    }

    /**
     * see @runScriptSynchronously
     */
    @Override
    public Object runScriptSynchronously(String scope, Map<String, Object> params, String scriptPath) throws Throwable {
        // Uses a default timeout of 30 seconds.
        return runScriptSynchronously(scope, params, scriptPath, 30);
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scope, String extraVarName, Object extraVarValue, OnScriptExecutedCallBack callback) {
        // Null script info and failures to read the source are both reported through the callback,
        // so this method itself does not throw for them.
        if (scope == null) {
            callback.onErrorResult(new IllegalArgumentException("Nothing to execute, script info is null"));
        } else {
            try {
                runScript(getJsSourceCode(scope), withExtra(scope, extraVarName, extraVarValue), scope.getJsPath(), callback);
            } catch (IOException e) {
                callback.onErrorResult(e);
            }
        }
    }

    /**
     * Schedules the function once on the current event loop after the delay
     */
    @Override
    public ScheduledFutureWithResources<?> scheduleInGlobalScope(AsFunctionWithResources functionWithResources, Callback delayHandle, long delay) {
        Verify.verifyNotNull(functionWithResources, "Nothing to execute, function is null");
        Object[] arguments = EMPTY_ARGS;
        // The callable that calls the function is wrapped together with delayHandle and receives
        // no arguments.
        @SuppressWarnings("unchecked")
        CallableDecorator toExecute = new CallableDecorator(delayHandle, asCallable(functionWithResources, arguments));
        ScheduledFuture<?> future = scheduleOnCurrentEventLoop(toExecute, delay);
        // Pairs the future with the function's freeResources, so the holder of the returned object
        // can release what the function holds.
        return new ScheduledFutureWithResources<>(future, functionWithResources::freeResources);
    }

    /**
     * Executes after delay.
     * Should be used only inside the Thread where JavaScript lives.
     */
    @Override
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> toExecute, long delay) {
        // The delay is in milliseconds, e.g. 250 runs the task a quarter second later on this
        // thread's own loop.
        return getCurrentEventLoopExecutorService().schedule(decorateWithLogging(toExecute), delay, TimeUnit.MILLISECONDS);
    }

    @VisibleForTesting
    @Override
    public void setAppScripts(JsSources appScripts) {
        this.appScripts = appScripts;
    }

    @WorkerThread
    protected void shutdown() throws ExecutionException {
        // Timeouts and shared events are cleared while the loops still run, and only then are the
        // executors stopped.
        shutdownJsEngine();
        shutdownExecutorServices();
    }

    @CallSuper
    protected void shutdownJsEngine() throws ExecutionException {
        getJsEngine().getTimeOutProvider().clearAll();
        AsEvent.cleanShared();
    }

    @Override
    public String toString() {
        return getStateInfo();
    }

    protected Map<String, Object> withExtra(AppScriptInfo script, String extraVarName, Object extraVarValue) {
        Map<String, Object> params;

        // The extra is added only when both name and value are non-null. It then goes into the
        // script's own params map when there is one, or into a new one-entry map, e.g. name "item"
        // with value 5 gives {"item": 5}. Otherwise the script's params are returned as they are,
        // which may be null.
        if(extraVarName != null && extraVarValue != null) {
            Map<String, Object> placeholders = new HashMap<>(1, 1f);
            params = MoreObjects.firstNonNull(script.getParams(), placeholders);
            params.put(extraVarName, toJsArg(extraVarValue));
        } else {
            params = script.getParams();
        }

        return params;
    }

    /**
     * Should be used to convert object to JavaScript compatible types
     */
    protected Object toJsArg(Object value) {
        // Returns the value unchanged here; subclasses can override it to convert values.
        return value;
    }

    public interface NullStateExecutor {}
    /**
     * Placeholder returned for work that was not submitted: it reports zero delay, is never
     * cancelled, and its get methods return null at once without waiting.
     */
    public static class NullStateScheduledFuture<V> implements ScheduledFuture<V> {
        static final public NullStateScheduledFuture instance = new NullStateScheduledFuture();

        private NullStateScheduledFuture() {}

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            return 0;
        }

        @Override
        public int compareTo(@NonNull Delayed o) {
            return 0;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }
    }

    /**
     * Gives loop threads the pool name "event-loop-pool", so they can be told apart from worker
     * threads.
     */
    public static class EventLoopThreadFactory extends JsDefaultThreadFactory {

        public static final String JS_EVENT_LOOP_THREAD_POOL_NAME = "event-loop-pool";

        @Override
        protected String getThreadPoolName() {
            return JS_EVENT_LOOP_THREAD_POOL_NAME;
        }
    }

    public void clearThreadLocalExecutor() throws Exception {
        // Unbinds the loop from the calling thread. After this, lookups of the current loop on
        // that thread fail Verify.
        threadLocalExecutor.remove();
    }

    private void wait(String info, Future<Void> future) throws ExecutionException {
        try {
            // Interrupts, timeouts and cancellation are logged and swallowed, so the caller goes
            // on after at most five seconds. Only ExecutionException reaches the caller.
            future.get(5L, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException | CancellationException e) {
            Timber.e(e, "Unable to finish "+ info +'.'+ ' ' + "Leak might occur !!!");
        } finally {
            Timber.v("Finished" +' '+ info  +' '+ "(single thread future).");
        }
    }

    /**
     * Maps each loop thread to its own executor, giving loop-bound code a way to find its loop
     * without passing it around.
     */
    private ThreadLocal<ScheduledThreadPoolExecutor> threadLocalExecutor = new ThreadLocal<>();

    @Override
    public Single<Object> performScript(@Nullable AppScriptInfo functionInfo) {
        return createSingle(callback -> runScript(functionInfo, callback));
    }

    /**
     * Executes on an idle or random event loop
     */
    @Override
    public Future<?> executeFunctionOnEventLoop(AsFunction jsFunction, Object... arguments) {
       return executeFunctionOnEventLoop(getEventLoopExecutorService(), jsFunction, arguments);
    }

    @Override
    public void executeAppScriptsWorker(Supplier<Object[]> supplyArguments, @NonNull AsFunction jsFunction) {
        // Read on the calling thread before handing off, so this must be called on a loop thread.
        // The worker then receives that loop together with the argument supplier and the function.
        ScheduledExecutorService eventLoopExecutorService = getCurrentEventLoopExecutorService();
        SupplierExecutorVoidCallable toExecute = new SupplierExecutorVoidCallable(this, supplyArguments, eventLoopExecutorService, jsFunction);

        executeAppScriptsWorker(toExecute);
    }

    protected Future<Void> executeOnEventLoop(ScheduledExecutorService eventLoopExecutor, VoidCallable toExecute) {
        // The cast selects the generic Callable overload, which does the shutdown check and the
        // logging wrapper.
        return executeOnEventLoop(eventLoopExecutor, (Callable<Void>)toExecute);
    }

    protected Future<Void> executeOnEventLoop(VoidCallable toExecute) {
        return executeOnEventLoop((Callable<Void>)toExecute);
    }

    @Override
    public void runScript(@Nullable AppScriptInfo scope,
                          String extraVarName,
                          Object extraVarValue) {
        runScript(scope, extraVarName, extraVarValue, createErrorLoggingCallBack(scope));
    }

    @Override
    public void runScript(@Nullable AppScriptInfo functionInfo) {
        // No extra variable is passed, so withExtra returns the script's params unchanged.
        runScript(functionInfo, null, null, createErrorLoggingCallBack(functionInfo));
    }

    @Override
    public void runScript(@Nullable AppScriptInfo functionInfo, OnScriptExecutedCallBack callback) {
        runScript(functionInfo, null, null, callback);
    }

    /**
     * Executes on an idle or random event loop
     */
    @Override
    public <V> Future<V> executeOnEventLoop(Callable<V> toExecute) {
        return executeOnEventLoop(getEventLoopExecutorService(), toExecute);
    }

    @Override
    public Object runScriptSynchronously(AppScriptInfo script, String extraVarName, Object extraVarValue) throws Throwable {
        // Unlike the callback variant, an IOException while reading the source propagates straight
        // to the caller here.
        return runScriptSynchronously(getJsSourceCode(script), withExtra(script, extraVarName, extraVarValue), script.getJsPath());
    }

    @Override
    public Object runScriptSynchronously(AppScriptInfo functionInfo) throws Throwable {
        return runScriptSynchronously(functionInfo, null, null);
    }

    public void executeFunctionOnEventLoopWithArgs(Supplier eventLoopArguments, ScheduledExecutorService eventLoopExecutorService, @NonNull AsFunction jsFunction) throws Exception {
        // The supplier's result is cast to Object[] and passed as the function's arguments. The
        // returned future is dropped, so this method does not wait for the function to run.
        executeFunctionOnEventLoop(eventLoopExecutorService, jsFunction, (Object[]) eventLoopArguments.get());
    }

}
