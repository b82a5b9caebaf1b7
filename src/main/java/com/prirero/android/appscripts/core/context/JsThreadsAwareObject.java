/*
 * Base for script-facing objects, giving them access to the shared script executor: it runs Java
 * workers in the background and runs script callbacks on the current script event loop. It also
 * converts RxJava results and failures into callback calls. Errors are always handed over as a
 * two-entry map holding the message and the stack trace. Success and failure are reported either
 * as (error, data) pairs or as legacy single arrays, depending on which helper is used.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.annimon.stream.function.Supplier;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.utils.concurrent.VoidCallable;

import io.reactivex.MaybeObserver;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

/**
 * Base class for JsObject implementations:
 *  - for thread management capabilities:
 *      * execute JS Callbacks on browser EventLoops
 *      * execute Java workers on background threads
 */
public class JsThreadsAwareObject implements JsObject {

    private final PrireRoApplication app;

    public JsThreadsAwareObject() {
        // The application instance is captured once, at construction, and returned by getApp for
        // the object's whole lifetime.
        app = PrireRoApplication.getInstance();
    }

    private AsExecutor getAsExecutor() {
        // The executor is looked up on every call instead of being stored, so each call uses
        // whatever executor the registry currently returns.
        return AsExecutors.getAsExecutor();
    }

    <T> SingleTransformer<T, T> applyJsSchedulers() {
        return getAsExecutor().applyJsSchedulers();
    }

    protected void executeAppScriptsWorkers(VoidCallable workerCallable) {
        getAsExecutor().executeAppScriptsWorker(workerCallable);
    }
    protected void executeFunctionOnCurrentEventLoop(AsFunction function, Object... result) {
        getAsExecutor().executeFunctionOnCurrentEventLoop(function, result);
    }

    protected PrireRoApplication getApp() {
        return app;
    }

    protected Scheduler getCurrentJsEventLoopScheduler() {
        return getAsExecutor().getCurrentJsEventLoopScheduler();
    }

    protected Scheduler getJsWorkersScheduler() {
        return getAsExecutor().getJsWorkersScheduler();
    }

    protected Object[] toArray(Object... params) {
        return CollectionHelper.toArray(params);
    }

    @NonNull
    protected BiConsumer<Object, Throwable> toConsumer(@NonNull AsFunction callBackFunction) {
        // The callback always receives the error first and the data second; on success the error
        // slot is null.
        return (data, throwable) -> {
            final ImmutableMap<String, String> errorMap = throwable == null ? null : toErrorMap(throwable);
            callBackFunction.call(errorMap, data);
        };
    }

    protected ImmutableMap<String, String> toErrorMap(Throwable e) {
        // A null exception message becomes an empty string, because ImmutableMap rejects null
        // values.
        return ImmutableMap.of("message", Strings.nullToEmpty(e.getMessage()), "stackTrace", Throwables.getStackTraceAsString(e));
    }

    @Deprecated
    @NonNull
    protected SingleObserver<Object[]> toLegacyObserver(@NonNull AsFunction callBackFunction) {
        return new SingleObserver<Object[]>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onSuccess(Object[] value) {
                // Legacy callers get the result array itself, whereas on failure the callback
                // receives a one-element array holding the error map.
                callBackFunction.call(value);
            }

            @Override
            public void onError(Throwable e) {
                callBackFunction.call(toArray(toErrorMap(e)));
            }
        };
    }

    @NonNull
    protected MaybeObserver<Object> toMaybeObserver(AsFunction callbackFunction) {
        return new MaybeObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                // A null in the first slot tells the script that no error occurred.
                callbackFunction.call(null, value);
            }

            @Override
            public void onError(Throwable e) {
                callbackFunction.call(toErrorMap(e));
            }

            @Override
            public void onComplete() {

            }
        };
    }

    protected void executeAppScriptsWorkers(Supplier<Object[]> callable, @NonNull AsFunction callbackFunction) {
        // The supplier runs on a worker, and the array it returns is delivered to the callback by
        // the executor.
        getAsExecutor().executeAppScriptsWorker(callable, callbackFunction);
    }
}
