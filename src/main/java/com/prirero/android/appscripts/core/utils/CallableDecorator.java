/*
 * Wraps a Callable with three optional hooks: a pre-execute callback before the call, an error
 * consumer when the call throws, and a post-execute callback after it on both the success and the
 * failure path. Each hook is null unless a constructor sets it, and null hooks are skipped.
 * Subclasses may also assign the protected hooks after construction. The wrapped callable's result
 * or throwable is passed on unchanged.
 */
package com.prirero.android.appscripts.core.utils;

import com.annimon.stream.function.Consumer;
import com.prirero.android.utils.function.Callback;
import com.prirero.android.utils.function.ThrowingCallback;

import java.util.concurrent.Callable;

public class CallableDecorator<V> implements Callable<V> {

    protected final Callable<V> decoratedCallable;
    protected Callback preExecuteCallBack;
    protected ThrowingCallback postExecuteCallback;
    protected Consumer<Throwable> onErrorCallBack;

    public CallableDecorator(Callable<V> decoratedCallable) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = null;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callback preExecuteCallBack, Callable<V> decoratedCallable) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = null;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callback preExecuteCallBack, Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = null;
    }

    public CallableDecorator(Callable<V> decoratedCallable, ThrowingCallback postExecuteCallback, Consumer<Throwable> onErrorCallBack) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = null;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = onErrorCallBack;
    }

    public CallableDecorator(Callable<V> decoratedCallable, Callback preExecuteCallBack, ThrowingCallback postExecuteCallback, Consumer<Throwable> onErrorCallBack) {
        this.decoratedCallable = decoratedCallable;
        this.preExecuteCallBack = preExecuteCallBack;
        this.postExecuteCallback = postExecuteCallback;
        this.onErrorCallBack = onErrorCallBack;
    }

    @Override
    public V call() throws Exception {

        // If the pre-execute callback throws, the wrapped callable is not run, and neither the
        // error consumer nor the post-execute callback fires.
        if (preExecuteCallBack != null) {
            preExecuteCallBack.call();
        }

        V result;
        try {
            result = decoratedCallable.call();
        } catch (Throwable throwable) {
            try {
                if (onErrorCallBack != null) {
                    onErrorCallBack.accept(throwable);
                }

                throw throwable;
            } finally {
                if (postExecuteCallback != null) {
                    postExecuteCallback.call();
                }
            }
        }

        // This is the success path: the result is held until the post-execute callback finishes,
        // and it is lost if that callback throws.
        if (postExecuteCallback != null) {
            postExecuteCallback.call();
        }

        return result;
    }

}
